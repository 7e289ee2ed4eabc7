/*
 * Stores objects under string ids through weak references, so passing an object between callers
 * does not keep it alive. getInstance returns one shared holder made eagerly, but the public
 * constructor still allows separate ones.
 */
package com.xy.lib.common;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DataHolder {

    private static final DataHolder holder = new DataHolder();

    private Map<String, WeakReference<Object>> data;

    public DataHolder() {
        data = new HashMap<>();
    }

    public void setData(String id, Object object) {
        LogUtils.e("DataHolder:" + id);
        data.put(id, new WeakReference<Object>(object));
    }

    public Object getData(String id) {
        WeakReference<Object> objectWeakReference = data.get(id);
        if (objectWeakReference != null) {
            // Null here means the object has already been garbage collected.
            return objectWeakReference.get();
        }
        return null;
    }

    public void clear() {
        if (data != null) {
            data.clear();
        }
    }

    public void remove(String key) {
        if (data != null) {
            data.remove(key);
        }
    }

    public static DataHolder getInstance() {
        return holder;
    }

}
