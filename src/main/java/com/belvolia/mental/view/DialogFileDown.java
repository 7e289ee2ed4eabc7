/*
 * Shows a non-cancelable download dialog pinned to the bottom of the screen, with version, notes,
 * total size and a percentage progress bar. show displays it and fills the texts. The caller then
 * drives the bar with start, updateView and complete, and closes it with closeSlef. The context
 * given to the constructor must be an Activity, because show and isShow cast it.
 */
package com.belvolia.mental.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolia.mental.R;
import com.xy.lib.common.ConvertUtils;
import com.xy.lib.common.StringUtils;
import com.xy.lib.phone.ScreenUtils;

public class DialogFileDown extends AlertDialog {
    private final String TAG = "DialogFileDown";
    private Context mContext;
    private onDialogCountDownListener listener = null;

    public DialogFileDown(Context context) {
        super(context, R.style.dialog_my);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setContentView(R.layout.dialog_file_down);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int width = ScreenUtils.getScreenWidth();
        lp.width = width;
        // The height keeps a 420:300 ratio to the full screen width; a 1080 px wide screen gives
        // 1080 * 300 / 420 = 771 px.
        lp.height = width * 300 / 420;
        getWindow().setAttributes(lp);
        init();
    }

    /**
     * The views exist only once onCreate has run, which is why the progress methods null-check
     * progressBar and tv_size.
     */
    private void init() {
        tv_size = findViewById(R.id.tv_size);
        rl_main = findViewById(R.id.rl_main);
        tv_version = findViewById(R.id.tv_version);
        tv_content = findViewById(R.id.tv_content);
        progressBar = findViewById(R.id.progressbar);
    }

    /**
     * Nothing happens while the activity is finishing. A dialog already showing is dismissed and
     * shown again.
     */
    public void show(String version, String content, onDialogCountDownListener listener) {
        if (!((Activity) mContext).isFinishing()) {
            if (isShow()) {
                dismiss();
            }
            show();

            // The texts are set after show() because the view fields are found in onCreate, which
            // runs on the first show; an empty version or content falls back to a fixed
            // placeholder string.
            if (StringUtils.isEmpty(version)) {
                tv_version.setText("未知");
            } else {
                tv_version.setText(version);
            }

            if (StringUtils.isEmpty(content)) {
                tv_content.setText("未知");
            } else {
                tv_content.setText(content);
            }
            this.listener = listener;
        }
    }

    public void complete() {
        if (progressBar != null) {
            progressBar.setProgress(100);
        }
    }

    public void closeSlef() {
        if (isShowing()) {
            dismiss();
        }
    }

    private TextView tv_size;
    private TextView tv_version;
    private TextView tv_content;
    private RelativeLayout rl_main;
    private ProgressBar progressBar;
    private long finishedSize = 0;
    private long totalSize = 0;
    /**
     * The last percentage pushed to the bar, so repeated calls with the same percentage skip the
     * update.
     */
    int progress = 0;


    public void updateView(long finishedSize, long totalSize) {
        if (!isShow()) {
            return;
        }

        // The total and its size label are taken from the first call that arrives while the stored
        // total is still 0.
        if (this.totalSize == 0) {
            this.totalSize = totalSize;
            if (tv_size != null) {
                tv_size.setText(ConvertUtils.simpleFormatSize(totalSize));
            }

        }

        // A zero total would divide by zero below, so the call returns without touching the bar.
        if (totalSize == 0) {
            return;
        }

        // Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25 percent.
        int progresstmp = (int) (finishedSize * 100 / totalSize);

        if (progress != progresstmp) {
            progress = progresstmp;
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }

        }
    }

    /**
     * Treats a finishing activity as not showing, so updateView makes no changes then.
     */
    private boolean isShow() {
        if (((Activity) mContext).isFinishing()) {
            return false;
        }
        return isShowing();
    }

    public void start() {
        if (progressBar != null) {
            progressBar.setProgress(0);
        }

    }
}
