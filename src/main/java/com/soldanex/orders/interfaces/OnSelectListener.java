/*
 * Listener whose two handlers, onSelecionar and onLongSelecionar, each receive one T.
 */
package com.soldanex.orders.interfaces;

public interface OnSelectListener<T> {
	void onSelecionar( T selecionado );
	void onLongSelecionar(T selecionado);
}
