/*
 * Calls a listener on the Handler's thread after an initial delay and then once every period. Its
 * Runnable posts itself again after each run until stopTimer removes it, and the run count doubles
 * as the running flag.
 */
package com.xy.lib.common;

import android.os.Handler;
import android.os.SystemClock;

/*
 *  计时器,按周期调用回调
 * */
public class ltTimer {

    public interface ltTimerListener {
        void onTimerRun(ltTimer timer);
    }

    private ltTimerListener listener;
    private Handler timer;
    private long delayMillis;
    private int secondsPassed;

    public ltTimer() {
        timer = new Handler();
        secondsPassed = 0;
        delayMillis = 1000;
    }

    public void startTimer(ltTimerListener listener, long initialDelay, long period) {
        this.listener = listener;
        this.delayMillis = period;
        // A nonzero count means a loop is already posted, so starting again only swaps the
        // listener and the period. removeCallbacks covers a restart before the first run.
        if (secondsPassed == 0) {
            timer.removeCallbacks(updateTimeElasped);
            timer.postDelayed(updateTimeElasped, initialDelay);
        }
    }

    private Runnable updateTimeElasped = new Runnable() {
        public void run() {
            long currentMilliseconds = SystemClock.uptimeMillis();
            ++secondsPassed;
            if (listener != null) {
                listener.onTimerRun(ltTimer.this);
            }
            // The next run is timed from this run's start, so a slow listener does not delay later
            // runs. For example, a run at 1000 ms with a 1000 ms period is next at 2000 ms.
            timer.postAtTime(this, currentMilliseconds + delayMillis);
        }
    };

    public void stopTimer() {
        listener = null;
        secondsPassed = 0;
        timer.removeCallbacks(updateTimeElasped);
    }

    public void updateDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
    }
}
