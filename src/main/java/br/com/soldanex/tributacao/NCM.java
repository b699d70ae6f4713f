/*
 * NCM record, reached via Produto.getDADOS_NCM; its code, CEST and the tax-total parts are all
 * Strings.
 */
package br.com.soldanex.tributacao;

public interface NCM
{
    public String getCODIGO();
    public String getCEST();
    public String getTOTAL_TRIBUTOS_ESTADUAIS();
    public String getTOTAL_TRIBUTOS_MUNICIPAIS();
    public String getTOTAL_TRIBUTOS_FEDERAIS_NACIONAL();
    public String getTOTAL_TRIBUTOS_FEDERAIS_IMPORTADO();
}
