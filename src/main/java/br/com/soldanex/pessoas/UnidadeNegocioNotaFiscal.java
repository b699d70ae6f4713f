/*
 * Invoice settings of a business unit, reached through UnidadeNegocio.getNOTA_FISCAL; every value,
 * codes and flags included, is a String.
 */
package br.com.soldanex.pessoas;

public interface UnidadeNegocioNotaFiscal
{
    public String getEMISSOR();
    public String getIMPOSTO_DESCONTO_PRAZO();
    public String getFRETE_INTEGRA_BASE_ICMS();
    public String getCONSIDERAR_ICMS_BASE_PIS_COFINS();
    public String getNFCE_CSC_CODIGO();
    public String getNFCE_CSC_NUMERO();
    public String getSAT_SIGN_AC();
}
