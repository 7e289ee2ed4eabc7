package com.xy.Base;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManager;

public class BaseDialog extends Dialog {

    protected Activity mActivity;

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        mActivity = activity;
    }

    /**
     * Shows the dialog unless the activity is finishing. The first show runs onCreate.
     */
    public boolean showDialog() {
        if (mActivity.isFinishing()) {
            return false;
        }
        show();
        return isShowing();
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }

    public boolean isShow() {
        return isShowing();
    }

    /**
     * A size of 0 keeps the content's size (wrap content).
     */
    public void setDialogSize(int width, int height) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }
}
