/*
 * Selection item with a second text line; the code, description and selected flag come from
 * ListSelectionModel.
 */
package com.soldanex.orders.componentes;

public class ListTwoLinesModel extends ListSelectionModel {
    private final String descricao2;

    public ListTwoLinesModel(String codigo, String descricao, String descricao2) {
        super(codigo, descricao);
        this.descricao2 = descricao2;
    }

    public String getDescricao2() {
        return descricao2;
    }
}
