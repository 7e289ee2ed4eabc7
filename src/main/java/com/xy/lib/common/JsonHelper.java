/*
 * Thin wrappers over fastjson in which parse failures print a stack trace and give null instead of
 * throwing.
 */
package com.xy.lib.common;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class JsonHelper {
    @Nullable
    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        try {
            return JSON.parseArray(text, clazz);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static <T> T parseObject(String text, Class<T> clazz) {
        try {
            return JSON.parseObject(text, clazz);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object o) {
        return JSON.toJSONString(o);
    }

    public static Object get(String jsonStr, String key) {
        try {
            // Malformed text, a top level that is not an object, and a null parse result all end
            // in the catch blocks below, so each returns null.
            JSONObject jsonObject = JSON.parseObject(jsonStr);
            // A key that is present with a JSON null value also gives null, so a null result does
            // not tell absent from null.
            if (jsonObject.containsKey(key)) {
                return jsonObject.get(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }


}
