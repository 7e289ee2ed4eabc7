/*
 * Holds process-wide state set by init: the context that the library's static helpers use, and a
 * debug flag.
 */
package com.xy.lib;

import android.content.Context;

public class ltLibrary {

    public static Context context;

    public static Boolean isDebug;

    /**
     *
     * @param mContext             context获取全局的context
     * @param isDebug              是否是调试模式
     */
    public static void init(Context mContext, boolean isDebug) {
        // Only the application context is stored, so no Activity is kept in the static field.
        context = mContext.getApplicationContext();
        ltLibrary.isDebug = isDebug;
    }


}
