/*
 * Shared base for the app's screens. It hides the action bar, makes the navigation bar
 * transparent, and reports each resume and pause to Umeng as a page named after the activity's
 * class. Subclasses get lazily created helpers: a top bar bound to R.id.view_bar, a toast factory,
 * one loading dialog reused by showDialog/hideDialog, and a DialogFactory for two-button dialogs.
 * They also reach the AApplication's notification center.
 */
package com.belvolia.mental;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.belvolia.mental.util.ComUtil;
import com.belvolia.mental.util.TopBarHelper;
import com.belvolia.mental.view.DialogFactory;
import com.belvolia.mental.view.OnDialogClickListener;
import com.umeng.analytics.MobclickAgent;
import com.xy.lib.common.ToastFactory;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

public class BaseActivity extends AppCompatActivity {
    TopBarHelper mTopBarHelper;
    private ToastFactory mToastFactory;
    protected DialogFactory mDialogFactory;
    private ZLoadingDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        ComUtil.setNavigationBarTransparent(this);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The page is named with getLocalClassName, so each subclass is tracked as its own page.
        MobclickAgent.onPageStart(this.getLocalClassName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getLocalClassName());
    }

    protected TopBarHelper getTopBarHelper() {
        // This must be called after setContentView, because the helper binds to R.id.view_bar;
        // AnswerActivity calls it only after setting its layout.
        if (mTopBarHelper == null)
            mTopBarHelper = new TopBarHelper(this, findViewById(R.id.view_bar));
        return mTopBarHelper;
    }


    public void showToast(String message) {
        if (mToastFactory == null) {
            mToastFactory = new ToastFactory(this);
        }
        mToastFactory.show(message);
    }


    public AApplication getApp() {
        return ((AApplication) getApplication());
    }


    public void addNotification(String name, String methodName) {
        // Removing the observer first means repeated calls with the same name don't register it
        // twice.
        getApp().getNotificationCenter().removeObserver(this, name);
        getApp().getNotificationCenter().addObserver(this, name, methodName);
    }

    public void showDialog(String hintText) {
        // One loading dialog is kept per activity. Each call re-applies the style and the new hint
        // text before showing it.
        if (dialog == null) {
            dialog = new ZLoadingDialog(this);
        }
        dialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)//设置类型
                .setLoadingColor(Color.parseColor("#6b9a90"))//颜色
                .setHintText(hintText)
                .setHintTextSize(12f) // 设置字体大小 dp
                .show();
    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public DialogFactory showDialog(Object title, Object content, Object left, Object right,int gravity,OnDialogClickListener listener) {
        if (mDialogFactory == null) {
            mDialogFactory = new DialogFactory(this);
        }
        // Nothing is shown on a finishing activity. Any open dialog is closed first so only one is
        // up, and the factory is returned in either case.
        if (!isFinishing()) {
            if (mDialogFactory != null && mDialogFactory.isShow()) {
                mDialogFactory.close();
            }
            mDialogFactory.show(title, content, left, right,gravity, listener);
        }
        return mDialogFactory;
    }

}
