/*
 * Holds one shared mobile-number matcher, reached through getInstance.
 */
package com.xy.lib.common;

import java.util.regex.Pattern;

public class MatchUtils {

    private static final MatchUtils INSTANCE = new MatchUtils();

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    public static MatchUtils getInstance() {
        return INSTANCE;
    }

    /**
     * An 11-digit mobile number starting with 1.
     */
    public boolean isMobileNO_S(String mobile) {
        // matches() needs the whole string to fit, so "13800000000" passes while a 12-digit string
        // or one with a leading space fails; null gives false.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
