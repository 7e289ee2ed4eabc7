/*
 * Static resource lookups that all go through ltLibrary.context, so ltLibrary.init must run first.
 * It covers colors, strings, drawables and dimensions by id, and lookup of ids by name. The string
 * constants are resource type names to pass as the type argument of getResourceId.
 */
package com.xy.lib.app;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.xy.lib.ltLibrary;

public class ResUtils {

    /**
     * Each constant is a resource type name as expected by Resources.getIdentifier.
     */
    public static final String STRING = "string";
    public static final String INTEGER = "integer";
    public static final String DRAWABLE = "drawable";
    public static final String MIPMAP = "mipmap";
    public static final String LAYTOUT = "layout";
    public static final String STYLE = "style";
    public static final String STYLEABLE = "styleable";
    public static final String ID = "id";
    public static final String BOOL = "bool";
    public static final String COLOR = "color";
    public static final String DIMEN = "dimen";
    public static final String ANIM = "anim";
    public static final String ATTR = "attr";
    public static final String RAW = "raw";
    public static final String MENU = "menu";

    public static final int getColor(@ColorRes int id){
        // ContextCompat is used from M on, and the older Resources.getColor below it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?
                ContextCompat.getColor(ltLibrary.context, id):
                ltLibrary.context.getResources().getColor(id);
    }
    public static int getColor(String color){
        return Color.parseColor(color);
    }
    public static String getColorStrByRes(@ColorRes int colorRes){
        // The mask drops the alpha byte, so 0x80FF0000 becomes 0xFF0000 and formats as "#FF0000".
        int rgb = 0xffffff & ResUtils.getColor(colorRes);
        return String.format("#%06X", rgb);
    }

    @NonNull
    public static String getString(@StringRes int rid){
        return ltLibrary.context.getResources().getString(rid);
    }
    public static String getString(@StringRes int rid,Object... o){
        return ltLibrary.context.getResources().getString(rid,o);
    }

    public static Drawable getDrawable(@DrawableRes int resId){
        // The comparison is strict, so API 21 itself uses the one-argument overload.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP?
                ltLibrary.context.getResources().getDrawable(resId,null):
                ltLibrary.context.getResources().getDrawable(resId);
    }

    public static int getDimens(@DimenRes int id){
        int dimens;
        try {
            // getDimension returns pixels as a float; the cast truncates, so 10.7 becomes 10. A
            // missing id yields 0.
            dimens = (int) ltLibrary.context.getResources().getDimension(id);
        } catch (Resources.NotFoundException e) {
            dimens = 0;
            e.printStackTrace();
        }
        return dimens;
    }

    //获取资源id
    public static int getResourceId(String resourceName, String type) {
        int resId = 0;
        try {
            Resources resources = ltLibrary.context.getResources();
            // getIdentifier returns 0 when nothing matches; an exception also leaves the result at
            // 0.
            resId = resources.getIdentifier(resourceName, type, ltLibrary.context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }
    //获取资源id
    public static int getResourceId(String resourceName, String type,int defImg) {
        int resId = getResourceId(resourceName, type);
        // A returned 0 is treated as not found and replaced by defImg.
        return resId == 0 ? defImg : resId;
    }
}
