/*
 * Single-method callback that hands a result, possibly null, back to the caller.
 */
package com.soldanex.orders.printer.lib;

public interface Callback<T> {
    void run(T valor);
}
