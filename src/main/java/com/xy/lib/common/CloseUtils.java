/*
 * Closes a Closeable without throwing: null is ignored and an IOException is printed rather than
 * rethrown.
 */
package com.xy.lib.common;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    public static void closeIO(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
