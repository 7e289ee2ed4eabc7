/*
 * Writes a byte array to a stream, wraps any IOException in CustomException, and, if asked, closes
 * the stream in finally, so it is closed even when the write fails.
 */
package com.xy.lib.common;

import com.xy.exception.CustomException;

import java.io.IOException;
import java.io.OutputStream;

public class IoUtils {
    public static void write(OutputStream out, boolean isCloseOut, byte[] content) throws CustomException {
        try {
            out.write(content);
        } catch (IOException e) {
            throw new CustomException(e);
        } finally {
            if (isCloseOut) {
                CloseUtils.closeIO(out);
            }
        }
    }
}
