/*
 * Pair contract that exposes a string name and a string value through getters only.
 */
package com.soldanex.orders.interfaces;

public interface NameValuePair {
	String getName();
	String getValue();
}
