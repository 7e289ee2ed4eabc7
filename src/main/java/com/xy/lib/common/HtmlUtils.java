/*
 * Turns HTML strings into styled Spanned text and builds small HTML fragments for colour,
 * underline and inline images. An image is named by a numeric resource id in its src attribute,
 * and the image getter turns that id back into a drawable through ResUtils. API 24 and later use
 * the legacy parsing mode, which matches the older single-argument call.
 */
package com.xy.lib.common;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.xy.lib.app.ResUtils;

public class HtmlUtils {

    public static Spanned getSpannedFormHtml(String html) {
        Spanned textSpanned = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textSpanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            } else {
                textSpanned = Html.fromHtml(html);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return textSpanned;
    }

    public static String getStringFormHtml(String html) {
        Spanned o = getSpannedFormHtml(html);
        // When parsing threw, the raw HTML is returned with its tags still in it.
        return o == null ? html : o.toString();
    }

    public static Spanned getImageSpannedFormHtml(String html) {

        Spanned spanned = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    return getDrawableBySource(source);
                }
            }, null);
        } else {
            spanned = Html.fromHtml(html, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    return getDrawableBySource(source);
                }
            }, null);
        }
        return spanned;
    }

    private static Drawable getDrawableBySource(String source) {
        Drawable drawable = null;
        // The src text is converted with 0 as the fallback value, and an id of 0 gives no
        // drawable, so that image is left out.
        int id = ConvertUtils.getInt(source, 0);
        if (id == 0) {
            return null;
        }
        drawable = ResUtils.getDrawable(id);
        // Without bounds the image span would draw at zero size; the intrinsic size shows it at
        // its natural dimensions.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * getImageSpannedFormHtml reads this id back from the src attribute.
     */
    public static String getHtmlImageString(int id) {
        return "<img src='" + id + "'>";
    }

    /**
     * @param color 如：#00ff00
     */
    public static String getHtmlColorString(String color, String str) {
        return "<font color=\"" + color + "\">" + str + "</font>";
    }

    public static String getHtmlColorString(int colorId, String str) {
        String color = ResUtils.getColorStrByRes(colorId);
        return getHtmlColorString(color, str);
    }

    public static String getHtmlUnderLineString(String str) {
        return "<u>" + str + "</u>";
    }
}
