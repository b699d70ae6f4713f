/*
 * Empty class with no fields or methods of its own.
 */
package com.soldanex.orders.shared;

public class Bean {
}
