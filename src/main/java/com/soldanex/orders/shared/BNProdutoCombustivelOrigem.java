/*
 * Links a fuel origin code to a state and a percentage.
 */
package com.soldanex.orders.shared;

public class BNProdutoCombustivelOrigem {
    /**
     * Unlike the other models here, no field has an initializer, so all three are null until set
     * and their getters may return null.
     */
    private String ORIGEM;
    private BNEstado ESTADO;
    private String PERCENTUAL;

    public String getORIGEM() {
        return ORIGEM;
    }

    public void setORIGEM(String ORIGEM) {
        this.ORIGEM = ORIGEM;
    }

    public BNEstado getESTADO() {
        return ESTADO;
    }

    public void setESTADO(BNEstado ESTADO) {
        this.ESTADO = ESTADO;
    }

    public String getPERCENTUAL() {
        return PERCENTUAL;
    }

    public void setPERCENTUAL(String PERCENTUAL) {
        this.PERCENTUAL = PERCENTUAL;
    }
}
