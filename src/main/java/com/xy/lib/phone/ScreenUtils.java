/*
 * Reads display metrics from ltLibrary.context, which must be set before any call.
 */
package com.xy.lib.phone;

import com.xy.lib.ltLibrary;

public class ScreenUtils {

    public static int getScreenWidth() {
        return ltLibrary.context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Rounds to the nearest pixel, as BaseView.dip2px does.
     */
    public static int dip2px(float dip) {
        float scale = ltLibrary.context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest, e.g. 3dip at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dip * scale + 0.5f);
    }
}
