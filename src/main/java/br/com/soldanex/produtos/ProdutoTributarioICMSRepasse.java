/*
 * Retained ST and FCP-ST figures of a product, reached via Produto.getICMS_REPASSE, each as a
 * String.
 */
package br.com.soldanex.produtos;

public interface ProdutoTributarioICMSRepasse
{
    public String getFCP_ST_RETIDO_BASE();
    public String getFCP_ST_RETIDO_ALIQUOTA();
    public String getFCP_ST_RETIDO_VALOR();
    public String getST_RETIDO_BASE();
    public String getST_RETIDO_VALOR();
    public String getST_RETIDO_ALIQUOTA();
    public String getVALOR_SUBSTITUTO();
}
