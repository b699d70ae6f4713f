/*
 * Fiscal settings of a person, each returned as a String, flag-like values included; there are no
 * typed booleans.
 */
package br.com.soldanex.pessoas;

public interface PessoaFiscal
{
    public String getREGIME_TRIBUTARIO();
    public String getCONSUMIDOR_FINAL();
    public String getICMS_NAO_CONTRIBUINTE();
    public String getICMS_GERAR_CREDITO();
    public String getICMS_GERAR_CREDITO_PRESUMIDO();
    public String getICMS_ST_REGIME_ESPECIAL();
}
