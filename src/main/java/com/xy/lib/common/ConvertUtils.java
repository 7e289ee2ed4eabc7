package com.xy.lib.common;

import java.text.DecimalFormat;

public class ConvertUtils {

    public static String getStr(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * Returns def when the string is null or not an integer.
     */
    public static int getInt(String str, int def) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Bytes with one decimal at most, e.g. 1536 gives "1.5KB".
     */
    public static String simpleFormatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.#").format(value) + units[unit];
    }
}
