/*
 * Downloads a new app package and hands it to the system installer, showing progress in a download
 * dialog. update stores url, version and content. On Android 8.0 and later it then checks whether
 * the app may install packages; without that permission it asks for it and shows a toast, and the
 * download begins only from a later call to update. download shows the dialog, starts
 * InstallUtils, and reacts to its start, progress, completion and failure callbacks. It ends the
 * process once installation starts, or shows an error dialog on failure.
 */
package com.belvolia.mental.util;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;

import com.belvolia.mental.view.DialogFactory;
import com.belvolia.mental.view.DialogFileDown;
import com.belvolia.mental.view.OnDialogClickListener;
import com.belvolia.mental.view.onDialogCountDownListener;
import com.xy.lib.app.InstallUtils;
import com.xy.lib.app.IntentUtils;
import com.xy.lib.common.FileUtils;
import com.xy.lib.common.LogUtils;
import com.xy.lib.common.ToastFactory;
import com.xy.lib.listener.InstallCallBack;

import java.io.IOException;

public class UpdateHelper {
    private final String TAG = getClass().getSimpleName();
    private Activity act;

    /**
     * Set by update and read by download, which uses them for the dialog text and the download
     * source.
     */
    private String url;
    private String version;
    private String content;

    /**
     * Recreated on each download, while the DialogFactory is created once and reused.
     */
    private DialogFileDown mDialogFileDown;
    private DialogFactory mDialogFactory;
    private ToastFactory mToastFactory;

    public UpdateHelper(Activity activity) {
        this.act = activity;
        mToastFactory = new ToastFactory(act);
    }

    public void update(String url, String version, String content) {
        this.url = url;
        this.version = version;
        this.content = content;

        // Below Android 8.0 there is no per-app install permission to check, so the download
        // starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = act.getPackageManager().canRequestPackageInstalls();
            if (haveInstallPermission) {
                download();
            } else {
                // 10010 is the request code the activity receives with the permission result.
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 10010);
                mToastFactory.show("升级需要“安装未知应用”的许可,请打开权限后重试");
            }
        } else {
            download();
        }
    }

    private void download() {
        //显示正在更新dialog
        mDialogFileDown = new DialogFileDown(act);

        // Every listener method is empty, so the dialog's buttons and timer trigger nothing here.
        mDialogFileDown.show(version, content, new onDialogCountDownListener() {
            @Override
            public void onTimeOver() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onClickRightButton() {
            }

            @Override
            public void onClickLeftButton() {
            }
        });

        // The package is saved under a fixed file name in the internal cache directory, so every
        // download targets the same path.
        InstallUtils ins = new InstallUtils(act, url, FileUtils.getInternalCacheDir(), "xyblock.apk", new InstallUtils.DownloadCallBack() {
            @Override
            public void onStart() {
                // Dialog updates are skipped once the dialog is no longer showing, for example
                // after closeAllDialog.
                if (mDialogFileDown != null && mDialogFileDown.isShowing()) {
                    mDialogFileDown.start();
                }
            }

            @Override
            public void onComplete(String path) {
                LogUtils.e("apk path:" + path);

                if (mDialogFileDown != null && mDialogFileDown.isShowing()) {
                    mDialogFileDown.complete();
                }

                // Mode 644 gives the owner read-write and everyone else read access, so the
                // installer process can read the file from the app's private cache.
                String[] command = {"chmod", "644", path};
                ProcessBuilder builder = new ProcessBuilder(command);
                try {
                    builder.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                IntentUtils.installAPK(act, path, new InstallCallBack() {
                    @Override
                    public void onSuccess() {
                        closeAllDialog();
                        mToastFactory.show("正在安装程序");
                        // Ends the app's process right after the installer is launched.
                        System.exit(0);
                    }

                    @Override
                    public void onFail(Exception e) {
                        closeAllDialog();
                        showDialog("升级出现错误，安装失败");
                    }
                });
            }

            @Override
            public void onLoading(long total, long current) {
                if (mDialogFileDown != null && mDialogFileDown.isShowing()) {
                    mDialogFileDown.updateView(current, total);
                }
            }

            @Override
            public void onFail(Exception e) {
                // A failed download closes every dialog and shows a centered error message
                // instead.
                closeAllDialog();
                showDialog("升级出现错误，下载失败");
            }
        });

        ins.downloadAPK();
    }

    /**
     * Does nothing when the activity is gone or finishing. Any dialog already showing is closed
     * first, so only one message dialog is visible at a time.
     */
    private void showDialog(String title, String content, String left, String right, int gravity, OnDialogClickListener listener) {
        if (act != null && !act.isFinishing()) {
            if (mDialogFactory == null) {
                mDialogFactory = new DialogFactory(act);
            }
            if (mDialogFactory.isShow()) {
                mDialogFactory.close();
            }
            mDialogFactory.show(title, content, left, right, gravity, listener);
        }
    }

    private void showDialog(String content) {
        // Message-only variant with no title, no buttons and no click listener, centered
        // horizontally.
        showDialog(null, content, null, null, Gravity.CENTER_HORIZONTAL, null);
    }

    /**
     * Called on both success and failure, so neither the download dialog nor an earlier message
     * stays open.
     */
    private void closeAllDialog() {
        if (mDialogFactory != null && mDialogFactory.isShow()) {
            mDialogFactory.close();
        }
        if (mDialogFileDown != null && mDialogFileDown.isShowing()) {
            mDialogFileDown.closeSlef();
        }
    }
}
