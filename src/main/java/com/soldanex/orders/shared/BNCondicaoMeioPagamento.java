/*
 * Holds a CONDICAO value and a MEIO_PAGAMENTO value as strings, alongside the fields inherited
 * from BNBase.
 */
package com.soldanex.orders.shared;

public class BNCondicaoMeioPagamento extends BNBase {

    /**
     * These two fields have no initializer and start as null.
     */
    private String CONDICAO;
    private String MEIO_PAGAMENTO;

    public String getMEIO_PAGAMENTO() {
        return MEIO_PAGAMENTO;
    }

    public void setMEIO_PAGAMENTO(String value) {
        this.MEIO_PAGAMENTO = value;
    }

    public String getCONDICAO() {
        return CONDICAO;
    }

    public void setCONDICAO(String value) {
        this.CONDICAO = value;
    }
}
