/*
 * Error logging that writes only while ltLibrary.isDebug is true.
 */
package com.xy.lib.common;

import android.util.Log;

import com.xy.lib.ltLibrary;

/**
 * Logs only in debug mode (ltLibrary.init).
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // Boolean.TRUE.equals treats a null isDebug as off instead of failing on unboxing.
        if (Boolean.TRUE.equals(ltLibrary.isDebug)) {
            // String.valueOf logs a null msg as "null".
            Log.e(tag, String.valueOf(msg));
        }
    }
}
