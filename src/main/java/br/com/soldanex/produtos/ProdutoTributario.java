/*
 * Product-level settings for IPI, PIS, COFINS, simples ICMS, taxable quantity and unit, fiscal
 * benefit and tax-total display, all returned as Strings. Per-state ICMS rules are kept apart, in
 * ProdutoTributarioICMS.
 */
package br.com.soldanex.produtos;

public interface ProdutoTributario
{
    public String getICMS_SIMPLES_NACIONAL();
    public String getIPI_CLASSE_ENQUADRAMENTO();
    public String getIPI_CST_SAIDA();
    public String getIPI_ALIQUOTA();
    public String getIPI_VALOR_UNIDADE();
    public String getPIS_CST();
    public String getPIS_ALIQUOTA();
    public String getCOFINS_CST();
    public String getCOFINS_ALIQUOTA();
    public String getFICHA_CONTEUDO_IMPORTACAO();
    public String getQUANTIDADE_TRIBUTAVEL();
    public String getUNIDADE_MEDIDA_TRIBUTAVEL();
    public String getTOTAL_TRIBUTOS_TIPO();
    public String getTOTAL_TRIBUTOS_VALOR();
    public String getTOTAL_TRIBUTOS_PERCENTUAL();
    public String getCODIGO_BENEFICIO_FISCAL();
}
