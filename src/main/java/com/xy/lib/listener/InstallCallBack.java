/*
 * Callback reporting an install outcome, with the exception on failure.
 */
package com.xy.lib.listener;

public interface InstallCallBack {

	void onSuccess();

	void onFail(Exception e);
}
