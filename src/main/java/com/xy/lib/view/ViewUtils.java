/*
 * Helpers for sizing views and reading a field's trimmed text.
 */
package com.xy.lib.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class ViewUtils {

    public static void setViewHeight(View view, int height) {
        // The view must already have layout params, or this call throws.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * Measures the view without limits, so it works before the view is laid out.
     */
    public static int getViewWidth(View view) {
        measure(view);
        return view.getMeasuredWidth();
    }

    public static int getViewHeight(View view) {
        measure(view);
        return view.getMeasuredHeight();
    }

    private static void measure(View view) {
        // UNSPECIFIED on both axes lets the view report its natural size, so a view that would
        // wrap in its parent reports its unwrapped width.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }

    public static String getEditText(EditText editText) {
        // Leading and trailing whitespace is dropped.
        return editText.getText().toString().trim();
    }
}
