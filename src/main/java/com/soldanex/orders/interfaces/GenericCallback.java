/*
 * Abstract base for single-method callbacks, adding a public hasRun flag that starts false.
 */
package com.soldanex.orders.interfaces;

public abstract class GenericCallback<T> implements GenericCallbackInterface<T>
{
	public boolean hasRun = false;

	@Override
	public abstract void run( T params );
}
