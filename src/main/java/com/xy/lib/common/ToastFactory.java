package com.xy.lib.common;

import android.app.Activity;
import android.widget.Toast;

import com.xy.lib.app.ResUtils;

public class ToastFactory {

    /**
     * One toast is shared by all instances and reused by updating its text, so rapid messages
     * replace each other instead of queuing. It is made on the application context, so it keeps
     * no screen alive.
     */
    private static Toast toast = null;
    private static long lastShowTime = 0;
    private static String oldMsg;
    private static long time = 0;
    private Activity act;
    private final String TAG = getClass().getSimpleName();

    public ToastFactory(Activity act) {
        this.act = act;
    }

    private void showMyToast(String msg) {
        if (act != null && !act.isFinishing()) {
            if (toast == null) {
                // The first message is not stored in oldMsg, so repeating it still goes through
                // setText.
                toast = Toast.makeText(act.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                toast.show();
                lastShowTime = System.currentTimeMillis();
            } else {
                time = System.currentTimeMillis();
                if (StringUtils.equals(oldMsg, msg)) {
                    if (time - lastShowTime > 0) {
                        toast.show();
                    }
                } else {
                    oldMsg = msg;
                    toast.setText(msg);
                    toast.show();
                }
                lastShowTime = time;
            }
        }
    }

    public void show(String msg) {
        showMyToast(msg);
    }

    public void show(int resId) {
        showMyToast(ResUtils.getString(resId));
    }
}
