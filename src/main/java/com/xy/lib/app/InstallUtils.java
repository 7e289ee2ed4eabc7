/*
 * Wraps HttpFileDownloader: downloadAPK() posts onStart, then runs down() on a new thread,
 * forwards each size report as onLoading and ends with one onComplete or onFail. down() returns an
 * error text with null meaning success, and a thrown exception is turned into such a text too. The
 * activity passed to the constructor is not stored.
 */
package com.xy.lib.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xy.lib.net.HttpFileDownloader;

import java.io.File;

/**
 * Downloads a file to dir/name on a background thread; every callback runs on the main thread.
 */
public class InstallUtils {

    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        void onLoading(long total, long current);

        void onFail(Exception e);
    }

    private final String url;
    private final String path;
    private final DownloadCallBack callBack;
    /**
     * Bound to the main looper, so posts from the worker thread run on the main thread whatever
     * thread called downloadAPK().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InstallUtils(Activity activity, String url, String dir, String name, DownloadCallBack callBack) {
        this.url = url;
        // e.g. dir "/cache" and name "a.apk" give the path "/cache/a.apk".
        this.path = new File(dir, name).getPath();
        this.callBack = callBack;
    }

    public void downloadAPK() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than called, so onStart runs after downloadAPK() returns, yet
                // before any progress or result the worker posts later.
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    error = new HttpFileDownloader(url, path, new HttpFileDownloader.DownloadSizeListener() {
                        @Override
                        public void CompleteSize(final int finishedSize, final int fileSize) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The downloader reports finished then total; the callback
                                    // takes total then current, hence the swapped order.
                                    callBack.onLoading(fileSize, finishedSize);
                                }
                            });
                        }

                        // Left empty: success is judged from down() returning null instead.
                        @Override
                        public void Completed(String savedPath) {
                        }
                    }).down();
                } catch (Exception e) {
                    // String.valueOf turns a null message into "null", so a thrown exception
                    // always ends in onFail, never onComplete.
                    error = String.valueOf(e.getMessage());
                }
                // Copied into a final local so the posted Runnable can capture it.
                final String failMessage = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failMessage == null) {
                            callBack.onComplete(path);
                        } else {
                            callBack.onFail(new Exception(failMessage));
                        }
                    }
                });
            }
        }).start();
    }
}
