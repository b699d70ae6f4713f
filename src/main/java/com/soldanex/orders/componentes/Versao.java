/*
 * Holds the NOVA_VERSAO flag, false until set, and the MENSAGEM text, empty until set, behind
 * plain getters and setters.
 */
package com.soldanex.orders.componentes;

public class Versao {
    private boolean NOVA_VERSAO = false;
    private String MENSAGEM = "";

    public boolean hasNOVA_VERSAO() {
        return NOVA_VERSAO;
    }

    public void setNOVA_VERSAO(boolean valor) {
        this.NOVA_VERSAO = valor;
    }

    public String getMENSAGEM() {
        return MENSAGEM;
    }

    public void setMENSAGEM(String valor) {
        this.MENSAGEM = valor;
    }
}
