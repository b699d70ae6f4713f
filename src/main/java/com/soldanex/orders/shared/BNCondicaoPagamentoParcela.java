/*
 * Holds CONDICAO, NUMERO, DIAS and PERCENTUAL as strings, plus BNBase's code, status and deletion
 * flag.
 */
package com.soldanex.orders.shared;

public class BNCondicaoPagamentoParcela extends BNBase {
    private String CONDICAO = "";
    private String NUMERO = "";
    private String DIAS = "";
    /**
     * All four values are stored as text; no parsing or range check is done here.
     */
    private String PERCENTUAL = "";

    public String getCONDICAO() {
        return CONDICAO;
    }

    public void setCONDICAO(String value) {
        this.CONDICAO = value;
    }

    public String getNUMERO() {
        return NUMERO;
    }

    public void setNUMERO(String value) {
        this.NUMERO = value;
    }

    public String getDIAS() {
        return DIAS;
    }

    public void setDIAS(String value) {
        this.DIAS = value;
    }

    public String getPERCENTUAL() {
        return PERCENTUAL;
    }

    public void setPERCENTUAL(String value) {
        this.PERCENTUAL = value;
    }
}
