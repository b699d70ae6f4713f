/*
 * Turns one value into another, such as a record into display data.
 */
package com.soldanex.orders.componentes.adapter;

public interface ExibicaoHandler<T, U> {
    U getExibicao(T obj);
}
