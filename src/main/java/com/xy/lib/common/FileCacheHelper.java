/*
 * Saves a list to a file under the app's internal cache directory with Java serialization, reads
 * it back and deletes it. The helper holds no state, so the weakly held instance can be rebuilt
 * whenever it has been collected. Read and write failures are printed rather than thrown.
 */
package com.xy.lib.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class FileCacheHelper {

    private static WeakReference<FileCacheHelper> instance;

    public static FileCacheHelper Instance() {
        if (instance == null || instance.get() == null) {
            instance = new WeakReference<>(new FileCacheHelper());
        }
        return instance.get();
    }

    public <T> void setData(List<T> obj, String cacheFileName) {
        File Cache = new File(FileUtils.getInternalCacheDir() + cacheFileName);
        // The old file is removed first, so a failed write leaves a missing or partial file, never
        // the previous list.
        if (Cache.exists()) {
            Cache.delete();
        }

        try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(Cache))) {
            objectOutputStream.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getData(String cacheFileName) throws IllegalAccessException, InstantiationException {
        List<T> obj = null;
        File cache = new File(FileUtils.getInternalCacheDir() + cacheFileName);
        if (!cache.exists()) {
            return null;
        }
        try (ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(cache))) {
            // The cast is unchecked, so a wrong element type shows up only when the caller uses an
            // element; a partial or unreadable file ends in null.
            obj = (List<T>) objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public void removeCache(String cacheFileName) {
        File Cache = new File(FileUtils.getInternalCacheDir() + cacheFileName);
        if (Cache.exists()) {
            Cache.delete();
        }
    }
}
