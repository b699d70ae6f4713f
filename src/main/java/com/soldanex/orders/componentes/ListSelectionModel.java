/*
 * Item for selection lists: a code and a description fixed at construction, plus a selected flag
 * that starts false.
 */
package com.soldanex.orders.componentes;

public class ListSelectionModel {
    private final String codigo;
    private final String descricao;
    /**
     * The only mutable field, toggled through setSelecionado.
     */
    private boolean selecionado = false;

    public ListSelectionModel(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public boolean isSelecionado() {
        return selecionado;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }
}
