/*
 * Holds PRODUTO, GRADE, PRECO and ESTOQUE as strings, on top of the code, status and deletion flag
 * inherited from BNBase.
 */
package com.soldanex.orders.shared;

public class BNAtendimentoPesquisaProduto extends BNBase {
    private String PRODUTO = "";
    /**
     * GRADE alone defaults to "0" instead of an empty string, so an unset value still reads as a
     * numeric string.
     */
    private String GRADE = "0";
    private String PRECO = "";
    private String ESTOQUE = "";

    public String getPRODUTO() {
        return PRODUTO;
    }

    public void setPRODUTO(String value) {
        this.PRODUTO = value;
    }

    public String getGRADE() {
        return GRADE;
    }

    public void setGRADE(String value) {
        this.GRADE = value;
    }

    public String getPRECO() {
        return PRECO;
    }

    public void setPRECO(String value) {
        this.PRECO = value;
    }

    public String getESTOQUE() {
        return ESTOQUE;
    }

    public void setESTOQUE(String value) {
        this.ESTOQUE = value;
    }
}
