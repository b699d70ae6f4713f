/*
 * Serializable single-method callback that receives one argument of type T.
 */
package com.soldanex.orders.interfaces;

import java.io.Serializable;

public interface GenericCallbackInterface<T> extends Serializable
{
	public void run( T params );
}
