/*
 * Checked exception whose only constructor wraps another throwable as its cause.
 */
package com.xy.exception;

public class CustomException extends Exception {

    public CustomException(Throwable cause) {
        super(cause);
    }
}
