/*
 * Two-line list item that also carries a record of type T, so action handlers that receive the
 * item can reach the underlying object.
 */
package com.soldanex.orders.componentes;

public class ListTwoLinesActionModel<T> extends ListTwoLinesModel {
    private T registro;

    public ListTwoLinesActionModel(String codigo, String descricao, String descricao2, T registro) {
        super(codigo, descricao, descricao2);
        this.registro = registro;
    }

    public T getRegistro() {
        return this.registro;
    }

    public void setRegistro(T registro) {
        this.registro = registro;
    }
}
