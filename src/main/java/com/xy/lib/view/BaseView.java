/*
 * Base Android View that adds drawing helpers for subclasses. It converts dp and sp values to
 * pixels using the display density. It places text so a string is centered on a point, and it
 * sizes a Drawable around a center point. drawText combines getFontX and getFontY, so text is
 * centered both horizontally and vertically. tag holds the simple name of the runtime subclass,
 * for logging.
 */
package com.xy.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class BaseView extends View {

    public final String tag = getClass().getSimpleName();

    public BaseView(Context context) {
        super(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; 3dp at density
        // 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public int sp2px(float spValue) {
        final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    protected int getFontY(float centerY, Paint p) {
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their half-sum moves the
        // baseline down to center the glyph box; ascent -28 and descent 8 put the baseline at
        // centerY + 10.
        return (int) (centerY - (fontMetrics.ascent + fontMetrics.descent) / 2);
    }

    protected float getTextLength(String str, Paint p) {
        return p.measureText(str);
    }

    protected float getFontX(String str, Paint p, float centerX) {
        // Text wider than twice centerX is clamped to start at 0, so it becomes left-aligned
        // instead of running off the left edge.
        float re = centerX - p.measureText(str) / 2;
        if(re<0){
            re = 0;
        }
        return re;
    }

    /**
     * Both sizes positive sets an exact box. With only one size positive, the other is derived
     * from the intrinsic aspect ratio. With neither, the bounds are left unchanged.
     */
    protected Drawable setImageBounds(Drawable drawable, float cx, float cy, float i_w, float i_h) {
        if (i_w > 0 && i_h > 0) {
            drawable.setBounds((int) (cx - i_w / 2), (int) (cy - i_h / 2),
                    (int) (cx + i_w / 2), (int) (cy + i_h / 2));
        } else {
            // For an intrinsic size of 200x100, w2h is 2, so i_w of 50 gives a height of 25 around
            // cy.
            float w2h = drawable.getIntrinsicWidth() * 1f / drawable.getIntrinsicHeight();
            if (i_w > 0) {
                drawable.setBounds((int) (cx - i_w / 2), (int) (cy - i_w / w2h / 2),
                        (int) (cx + i_w / 2), (int) (cy + i_w / w2h / 2));
            } else if (i_h > 0) {
                drawable.setBounds((int) (cx - i_h * w2h / 2), (int) (cy - i_h / 2),
                        (int) (cx + i_h * w2h / 2), (int) (cy + i_h / 2));
            }
        }
        return drawable;
    }

    protected void drawText(String txt, Canvas c, Paint p, float cx, float cy) {
        c.drawText(txt, getFontX(txt, p, cx), getFontY(cy, p), p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void setSoftwareLayer() {
        // setLayerType only exists from Honeycomb onward, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
