/*
 * Holds UNIDADE, TIPO and NOME strings on top of BNBase's fields.
 */
package com.soldanex.orders.shared;

public class BNLocalizacao extends BNBase {
    /**
     * The defaults differ per field: UNIDADE is "0", while TIPO and NOME are both "1". As a
     * result, a fresh instance has no empty values.
     */
    private String UNIDADE = "0";
    private String TIPO = "1";
    private String NOME = "1";

    public String getUNIDADE() {
        return UNIDADE;
    }

    public void setUNIDADE(String value) {
        this.UNIDADE = value;
    }

    public String getTIPO() {
        return TIPO;
    }

    public void setTIPO(String value) {
        this.TIPO = value;
    }

    public String getNOME() {
        return NOME;
    }

    public void setNOME(String value) {
        this.NOME = value;
    }
}
