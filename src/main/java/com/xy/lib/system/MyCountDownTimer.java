/*
 * Wraps an android.os.CountDownTimer and forwards its two callbacks to this class's abstract
 * methods, so callers subclass this instead of the platform timer. start returns this, so
 * construction and start can be chained; cancel stops the inner timer.
 */
package com.xy.lib.system;

import android.os.CountDownTimer;

/**
 * Same contract as android.os.CountDownTimer: onTick every interval, onFinish at the end.
 */
public abstract class MyCountDownTimer {

    private final CountDownTimer timer;

    public MyCountDownTimer(int millisInFuture, int countDownInterval) {
        // The int arguments are widened to the longs the platform timer takes.
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                MyCountDownTimer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                MyCountDownTimer.this.onFinish();
            }
        };
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final MyCountDownTimer start() {
        timer.start();
        return this;
    }

    public final void cancel() {
        timer.cancel();
    }
}
