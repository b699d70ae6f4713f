/*
 * Extends BNPessoa with an INTERNET string that defaults to "0" and an eagerly created
 * BNPessoaUnidade holding the unit's settings; getCONFIGURACOES returns that object itself, so
 * edits made through it change this unit.
 */
package com.soldanex.orders.configuracoes;

import com.soldanex.orders.shared.BNPessoa;

import java.io.Serializable;

public class BNUnidadeNegocio extends BNPessoa implements Serializable {

    private String INTERNET = "0";

    private BNPessoaUnidade CONFIGURACOES = new BNPessoaUnidade();

    public BNUnidadeNegocio() {
    }

    public String getINTERNET() {
        return INTERNET;
    }

    public void setINTERNET(String INTERNET) {
        this.INTERNET = INTERNET;
    }

    public BNPessoaUnidade getCONFIGURACOES() {
        return CONFIGURACOES;
    }

    public void setCONFIGURACOES(BNPessoaUnidade CONFIGURACOES) {
        this.CONFIGURACOES = CONFIGURACOES;
    }

}
