/*
 * Single-method callback delivering one boolean result through isSuccess.
 */
package com.xy.lib.listener;

public interface listenerResult {

	void isSuccess(boolean result);
}
