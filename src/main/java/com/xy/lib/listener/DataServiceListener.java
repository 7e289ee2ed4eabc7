/*
 * Callback that hands an Android Message to whoever implements it.
 */
package com.xy.lib.listener;

import android.os.Message;

public interface DataServiceListener {

	void sendMessage(Message msg);
}
