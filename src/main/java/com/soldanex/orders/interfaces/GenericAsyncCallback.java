/*
 * Serializable callback whose success and failure handlers both receive a T.
 */
package com.soldanex.orders.interfaces;

import java.io.Serializable;

public interface GenericAsyncCallback<T> extends Serializable {
	public void onFailure (T result);
	public void onSuccess (T result);
}
