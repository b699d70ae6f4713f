/*
 * Plain serializable bean naming one function and its module, both as text that starts empty;
 * BNLicencaFuncao embeds one for each granted function.
 */
package com.soldanex.orders.configuracoes;

import java.io.Serializable;

public class BNLicencaCadastroFuncao implements Serializable {

    private String NOME = "";
    private String MODULO = "";

    public BNLicencaCadastroFuncao() {
    }

    public String getNOME() {
        return NOME;
    }

    public void setNOME(String NOME) {
        this.NOME = NOME;
    }

    public String getMODULO() {
        return MODULO;
    }

    public void setMODULO(String MODULO) {
        this.MODULO = MODULO;
    }

}
