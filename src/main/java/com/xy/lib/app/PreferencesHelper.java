package com.xy.lib.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.xy.lib.ltLibrary;

/**
 * Reads and writes the SharedPreferences of one name.
 */
public class PreferencesHelper {

    private final SharedPreferences sp;

    private PreferencesHelper(String name) {
        sp = ltLibrary.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PreferencesHelper getInstance(String name) {
        return new PreferencesHelper(name);
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        return sp.getString(key, null);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
