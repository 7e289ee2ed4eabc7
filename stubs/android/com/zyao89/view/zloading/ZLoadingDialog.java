// Stand-in for the ZLoading library's dialog (not served by any registry here): a ProgressBar and the hint text.
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ZLoadingDialog extends Dialog {

    private final ProgressBar mProgressBar;
    private final TextView mHintView;

    public ZLoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        layout.setPadding(padding, padding, padding, padding);
        mProgressBar = new ProgressBar(context);
        mHintView = new TextView(context);
        layout.addView(mProgressBar);
        layout.addView(mHintView);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The animation type is ignored here and the dialog always shows a plain ProgressBar, whereas
     * the library's dialog draws the animation chosen by this call.
     */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        }
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        mHintView.setText(text);
        return this;
    }

    /**
     * Size in dp.
     */
    public ZLoadingDialog setHintTextSize(float size) {
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        return this;
    }
}
