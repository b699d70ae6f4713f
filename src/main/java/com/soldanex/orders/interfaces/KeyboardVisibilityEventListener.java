/*
 * Listener that receives a boolean when keyboard visibility changes.
 */
package com.soldanex.orders.interfaces;

public interface KeyboardVisibilityEventListener {
	void onVisibilityChanged(boolean visible);
}
