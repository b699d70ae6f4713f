/*
 * Mutable single-value box, so a callee can hand a value back through its argument.
 */
package com.soldanex.orders.componentes;

public class ValueHolder<T> {
    private T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
