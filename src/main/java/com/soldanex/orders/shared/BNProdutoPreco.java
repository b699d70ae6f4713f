/*
 * Carries one product's price figures as strings, and marks only getPRECO_VENDA as a ProdutoPreco
 * override. Nothing here derives one price from another: PRECO_ORIGINAL, ACRESCIMO, DESCONTO and
 * the tax values are stored side by side, and any relation among them is kept by whoever fills
 * them.
 */
package com.soldanex.orders.shared;

import br.com.soldanex.produtos.ProdutoPreco;

public class BNProdutoPreco extends BNBase implements ProdutoPreco {

    /**
     * PRODUTO and PRECO_CUSTO default to empty while the other fields default to "0", so an
     * unfilled cost reads as blank rather than zero and a numeric parse of it needs the empty case
     * handled.
     */
    private String PRODUTO = "";
    private String GRADE = "0";
    private String PRECO_CUSTO = "";
    private String PRECO_VENDA = "0";
    private String PRECO_ORIGINAL = "0";
    private String DESCONTO_MAXIMO = "0";
    private String ACRESCIMO = "0";
    private String DESCONTO = "0";
    /**
     * VALOR_ICMS_ST, VALOR_FCP_ST and VALOR_IPI start at "0", so a price with no tax data set
     * still parses to zero tax amounts.
     */
    private String VALOR_ICMS_ST = "0";
    private String VALOR_FCP_ST = "0";
    private String VALOR_IPI = "0";

    public String getPRODUTO() {
        return PRODUTO;
    }

    public void setPRODUTO(String valor) {
        PRODUTO = valor;
    }

    public String getGRADE() {
        return GRADE;
    }

    public void setGRADE(String valor) {
        GRADE = valor;
    }

    public String getPRECO_CUSTO() {
        return PRECO_CUSTO;
    }

    public void setPRECO_CUSTO(String valor) {
        PRECO_CUSTO = valor;
    }

    @Override
    public String getPRECO_VENDA() {
        return PRECO_VENDA;
    }

    public void setPRECO_VENDA(String valor) {
        PRECO_VENDA = valor;
    }

    public String getDESCONTO_MAXIMO() {
        return DESCONTO_MAXIMO;
    }

    public void setDESCONTO_MAXIMO(String valor) {
        DESCONTO_MAXIMO = valor;
    }

    public String getPRECO_ORIGINAL() {
        return PRECO_ORIGINAL;
    }

    public void setPRECO_ORIGINAL(String valor) {
        PRECO_ORIGINAL = valor;
    }

    public String getACRESCIMO() {
        return ACRESCIMO;
    }

    public void setACRESCIMO(String valor) {
        ACRESCIMO = valor;
    }

    public String getDESCONTO() {
        return DESCONTO;
    }

    public void setDESCONTO(String valor) {
        DESCONTO = valor;
    }

    public String getVALOR_ICMS_ST() {
        return VALOR_ICMS_ST;
    }

    public void setVALOR_ICMS_ST(String valor) {
        VALOR_ICMS_ST = valor;
    }
    public String getVALOR_IPI() { return VALOR_IPI; }

    public void setVALOR_IPI(String VALOR_IPI) { this.VALOR_IPI = VALOR_IPI; }

    public String getVALOR_FCP_ST() { return VALOR_FCP_ST; }

    public void setVALOR_FCP_ST(String VALOR_FCP_ST) { this.VALOR_FCP_ST = VALOR_FCP_ST; }
}
