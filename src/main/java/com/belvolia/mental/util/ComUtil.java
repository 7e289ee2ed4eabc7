/*
 * Static helpers for activities and images: one makes the navigation bar transparent on Lollipop
 * and later, one draws a solid rounded-rectangle bitmap, and one sums a file tree's sizes and
 * formats the total with a binary unit. getCacheSize gets its byte count from the private
 * recursive getFolderSize.
 */
package com.belvolia.mental.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.util.Locale;

public class ComUtil {

    /**
     * Only window flags and colours, so it may run before super.onCreate.
     */
    public static void setNavigationBarTransparent(Activity activity) {
        // Both window calls need API 21; on older devices the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Without this flag the window does not draw the system bar backgrounds, so the
            // transparent colour would have no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * A w×h bitmap filled with a rounded rectangle of the given colour and corner radius.
     */
    public static Bitmap createRadiusImage(int w, int h, int color, int radius) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        return bitmap;
    }

    /**
     * Total size of the folder's files, e.g. "0B", "12.50KB", "3.20MB".
     */
    public static String getCacheSize(File file) {
        double size = getFolderSize(file);
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        // Divides by 1024 until under 1024 or at GB; e.g. 1536000 bytes becomes 1500 KB, then
        // about 1.46 MB, printed "1.46MB".
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        // Plain bytes stay whole, so 512 prints "512B"; larger units get two decimals, with a dot
        // because of Locale.US.
        return i == 0 ? (long) size + units[0] : String.format(Locale.US, "%.2f%s", size, units[i]);
    }

    private static long getFolderSize(File file) {
        // A null or missing path counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the folder cannot be listed; such a folder then adds 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }
}
