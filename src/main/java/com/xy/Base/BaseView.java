/*
 * Drawing helpers for custom views. dip2px and sp2px turn dp and sp values into pixels using the
 * display metrics. getFontX and getFontY turn a center point into the left x and the baseline y
 * that canvas.drawText needs, and drawText combines the two to draw text centered on a point.
 * setImageBounds places a Drawable around a center point, either at an exact size or at one size
 * with the other taken from the drawable's intrinsic aspect ratio.
 */
package com.xy.Base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * base view
 */
public class BaseView extends View {
    /**
     * Holds the simple name of the runtime subclass, not of BaseView.
     */
    public final String TAG = this.getClass().getSimpleName();

    public BaseView(Context context) {
        super(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected int dip2px(float dip) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so the result is 5.
        return (int) (dip * scale + 0.5f);
    }

    public int sp2px(float spValue) {
        final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 获取文本绘制的基线Y坐标(用于已知中心Y点的情况)
     *
     * @param centerY 中心点Y坐标
     * @param p       画笔
     * @return 基线Y坐标
     */
    protected int getFontY(float centerY, Paint p) {
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        // Ascent is negative and descent positive, so their mean is the offset from the baseline
        // to the glyphs' vertical center. With ascent -20 and descent 6 the offset is -7, so the
        // baseline goes at centerY + 7.
        return (int) (centerY - (fontMetrics.ascent + fontMetrics.descent) / 2);
    }

    protected float getTextLength(String str, Paint p) {
        return p.measureText(str);
    }

    protected float getFontX(String str, Paint p, float centerX) {
        float re = centerX - p.measureText(str) / 2;
        // Clamped at 0, so text wider than twice centerX starts at the left edge and is no longer
        // centered.
        re = re < 0 ? 0 : re;
        return re;
    }

    /**
     * 基于中心点缩放
     *
     * @param drawable
     * @param centerX  中心点X坐标
     * @param centerY  中心点Y坐标
     * @param w        缩放后的宽度
     * @param h        缩放后的高度
     * @return
     */
    protected Drawable setImageBounds(Drawable drawable, float centerX, float centerY, float w, float h) {
        // When both sizes are positive, the bounds are exactly w by h around the center and the
        // aspect ratio is ignored.
        if (w > 0 && h > 0) {
            drawable.setBounds((int) (centerX - w / 2), (int) (centerY - h / 2), (int) (centerX + w / 2), (int) (centerY + h / 2));
        } else {
            // Width over height. For a 200x100 drawable the scale is 2, so w = 50 gives a height
            // of 25, and h = 50 gives a width of 100.
            float scale = (drawable.getIntrinsicWidth() * 1.0f) / (drawable.getIntrinsicHeight());
            if (w > 0) {
                // 宽度优先
                drawable.setBounds((int) (centerX - w / 2),
                        (int) (centerY - w / scale / 2),
                        (int) (centerX + w / 2),
                        (int) (centerY + w / scale / 2));
            } else if (h > 0) {
                // 高度优先
                drawable.setBounds((int) (centerX - h * scale / 2),
                        (int) (centerY - h / 2),
                        (int) (centerX + h * scale / 2),
                        (int) (centerY + h / 2));
            }
        }

        // When neither w nor h is positive, the bounds are left unchanged. The same drawable is
        // returned so calls can be chained.
        return drawable;
    }


    /**
     * 文本居中绘制
     *
     * @param str     文本
     * @param canvas  画布
     * @param paint   画笔
     * @param centerX 中心点X坐标
     * @param centerY 中心点Y坐标
     */
    protected void drawText(String str, Canvas canvas, Paint paint, float centerX, float centerY) {
        canvas.drawText(str,
                getFontX(str, paint, centerX),
                getFontY(centerY, paint),
                paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 切换为软件绘制层
     */
    protected void setSoftwareLayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Software layers are needed by drawing features that hardware acceleration does not
            // render; setLayerType itself only exists from Honeycomb on.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


}
