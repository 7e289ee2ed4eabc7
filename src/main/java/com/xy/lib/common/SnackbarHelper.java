/*
 * Wraps a design-library Snackbar so that making it, centring its text and showing it can be
 * chained. When no duration is given, make uses LENGTH_LONG. messageCenter returns the helper so
 * that show can follow it.
 */
package com.xy.lib.common;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.xy.lib.R;

import io.reactivex.annotations.NonNull;

public class SnackbarHelper {

    /**
     * Each helper holds its own snackbar, so none outlives the screen that its helper belongs to.
     */
    private Snackbar mSnackbar = null;

    private SnackbarHelper(@NonNull Snackbar snackbar) {
        mSnackbar = snackbar;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public SnackbarHelper messageCenter() {
        if (mSnackbar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Below API 17, where text alignment is not available, the message keeps its
                // default alignment.
                TextView message = mSnackbar.getView().findViewById(R.id.snackbar_text);
                if (message != null) {
                    // TEXT_ALIGNMENT_GRAVITY lets the CENTER gravity set next decide where the
                    // text sits.
                    message.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                    message.setGravity(Gravity.CENTER);
                }
            }
        }
        return this;
    }

    public static SnackbarHelper make(View view, String message, int duration) {
        return new SnackbarHelper(Snackbar.make(view, message, duration));
    }

    public static SnackbarHelper make(View view, String message) {
        return new SnackbarHelper(Snackbar.make(view, message, Snackbar.LENGTH_LONG));
    }

    public void show() {
        if (mSnackbar != null) {
            mSnackbar.show();
        }
    }
}
