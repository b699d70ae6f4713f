/*
 * Pairs a permission name with an Integer value; VALOR starts at 0 but is boxed, so setVALOR(null)
 * is stored and unboxing it later throws NullPointerException.
 */
package com.soldanex.orders.configuracoes;

import java.io.Serializable;

public class BNPermissao implements Serializable {

    private String PERMISSAO = "";
    private Integer VALOR = 0;

    public BNPermissao() {
    }

    public String getPERMISSAO() {
        return PERMISSAO;
    }

    public void setPERMISSAO(String PERMISSAO) {
        this.PERMISSAO = PERMISSAO;
    }

    public Integer getVALOR() {
        return VALOR;
    }

    public void setVALOR(Integer VALOR) {
        this.VALOR = VALOR;
    }

}
