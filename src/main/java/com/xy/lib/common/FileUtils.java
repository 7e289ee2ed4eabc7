package com.xy.lib.common;

import com.xy.lib.ltLibrary;

import java.io.File;

public class FileUtils {

    /**
     * The app's cache folder, ending with the separator so a file name can be appended.
     */
    public static String getInternalCacheDir() {
        return ltLibrary.context.getCacheDir().getAbsolutePath() + File.separator;
    }

    /**
     * The part before the last separator, e.g. "/a/b/c.apk" gives "/a/b"; "" when there is none.
     */
    public static String getFolderPath(String filePath) {
        int index = filePath.lastIndexOf(File.separator);
        return index == -1 ? "" : filePath.substring(0, index);
    }

    /**
     * True when the folder exists afterwards.
     */
    public static boolean makeDirs(String folderPath) {
        File folder = new File(folderPath);
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean rename(String fromPath, String toPath) {
        return new File(fromPath).renameTo(new File(toPath));
    }
}
