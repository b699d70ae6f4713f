/*
 * Serializable bean for a person with a code, a name and an attached BNVendedor, which the getter
 * recreates whenever it is null.
 */
package com.soldanex.orders.configuracoes;

import java.io.Serializable;

public class BNPessoaAPI implements Serializable {

    private String CODIGO = "";

    private String NOME = "";

    private BNVendedor VENDEDOR = new BNVendedor();

    public BNPessoaAPI() {
    }

    public String getCODIGO() {
        return CODIGO;
    }

    public void setCODIGO(String CODIGO) {
        this.CODIGO = CODIGO;
    }

    public String getNOME() {
        return NOME;
    }

    public void setNOME(String NOME) {
        this.NOME = NOME;
    }

    public BNVendedor getVENDEDOR() {
        // Lazily replaces a null VENDEDOR, for example after setVENDEDOR(null), with a fresh
        // BNVendedor and keeps it, so callers can chain calls on the result without a null check.
        if (VENDEDOR == null) {
            VENDEDOR = new BNVendedor();
        }
        return VENDEDOR;
    }

    public void setVENDEDOR(BNVendedor VENDEDOR) {
        this.VENDEDOR = VENDEDOR;
    }

}
