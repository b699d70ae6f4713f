/*
 * Holds a NOME string and a BNPessoa TRANSPORTADORA on top of BNBase's fields.
 */
package com.soldanex.orders.shared;

public class BNFormaEntrega extends BNBase {
    /**
     * TRANSPORTADORA has no initializer, so it is null until setTRANSPORTADORA is called.
     */
    private BNPessoa TRANSPORTADORA;
    private String NOME = "";

    public BNPessoa getTRANSPORTADORA() {
        return TRANSPORTADORA;
    }

    public void setTRANSPORTADORA(BNPessoa value) {
        this.TRANSPORTADORA = value;
    }

    public String getNOME() {
        return NOME;
    }

    public void setNOME(String value) {
        this.NOME = value;
    }
}
