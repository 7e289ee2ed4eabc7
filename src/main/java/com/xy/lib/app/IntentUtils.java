/*
 * Opens the system package installer on an apk file and reports through InstallCallBack: onFail
 * with the exception when building the URI or starting the activity throws, otherwise onSuccess
 * once the intent has been handed to the system.
 */
package com.xy.lib.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.xy.lib.listener.InstallCallBack;

import java.io.File;

public class IntentUtils {

    /**
     * Opens the package installer on the apk file, through the app's FileProvider
     * (authority: package name + ".fileprovider") from API 24.
     */
    public static void installAPK(Activity activity, String path, InstallCallBack callBack) {
        try {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } catch (Exception e) {
            // The return keeps onSuccess from also firing after a failure.
            callBack.onFail(e);
            return;
        }
        callBack.onSuccess();
    }
}
