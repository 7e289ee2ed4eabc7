/*
 * Hosts four bottom tabs, swapping their fragments into fragment_holder and highlighting the
 * chosen tab's icon and label. ButterKnife fills the icon and label lists and routes tab clicks to
 * onClickTab, which maps each view id to an index for changeTab. The user tab (index 3) requires
 * login, otherwise UserLoginActivity starts, and onResume falls back to tab 0 if the session ends
 * while that tab is showing. On creation it also asks the server for version info, may offer an
 * upgrade through UpdateHelper, and listens for "loginOk" and "onReLogin" notifications.
 */
package com.belvolia.mental;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvolia.mental.model.VersionModel;
import com.belvolia.mental.util.HttpRequst;
import com.belvolia.mental.util.UpdateHelper;
import com.belvolia.mental.util.UserManager;
import com.belvolia.mental.view.OnDialogClickListener;
import com.xy.lib.app.AppInfoUtils;
import com.xy.lib.app.ResUtils;
import com.xy.lib.common.JsonHelper;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Icons and labels in tab order; index i here matches listImage, listImageS and listFragment.
     */
    @BindViews({R.id.iv_index, R.id.iv_mall, R.id.iv_period, R.id.iv_set})
    List<ImageView> listIV;
    @BindViews({R.id.tv_index, R.id.tv_mall, R.id.tv_period, R.id.tv_set})
    List<TextView> listTV;

    /**
     * Unselected icons; listImageS holds the selected versions in the same order.
     */
    private final int[] listImage = {
            R.drawable.img_menu_index,
            R.drawable.img_menu_skill,
            R.drawable.img_menu_mall,
            R.drawable.img_menu_set
    };

    private final int[] listImageS = {
            R.drawable.img_menu_index_s,
            R.drawable.img_menu_skill_s,
            R.drawable.img_menu_mall_s,
            R.drawable.img_menu_set_s,
    };

    /**
     * Created once with the activity, so switching back to a tab reuses its existing fragment
     * instance.
     */
    private final Fragment[] listFragment = new Fragment[]{
            new FragmentIndex(),
            new FragmentCase(),
            new FragmentPeriod(),
            new FragmentUser()
    };

    /**
     * The value -1 means no tab is selected yet, so the first changeTab(0) is not skipped as a
     * repeat.
     */
    private int mIndex = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // changeTab(3) never sets mIndex without a login, so this fires only when the user tab was
        // showing and the login has since been lost.
        if(mIndex ==3 &&!UserManager.shareInstance().isLogin()){
            changeTab(0);
        }
    }

    /**
     * Assigned only when the upgrade button in the version dialog is pressed.
     */
    UpdateHelper updateHelper;
    private void init() {
        // The third argument names the method below that handles each notification.
        getApp().getNotificationCenter().addObserver(this,"loginOk","onLoginOk");
        getApp().getNotificationCenter().addObserver(this,"onReLogin","onRelogin");
        // Binding must come before changeTab, which reads listIV and listTV.
        ButterKnife.bind(this);

        changeTab(0);
        HashMap<String,String> maps = new HashMap<>();
        maps.put("versionName", AppInfoUtils.getAppVersionName());
        // The dialog appears only when code is 0, isLatest equals "Y" and latestVersion parses to
        // a model.
        HttpRequst.share().get(HttpRequst.URL_update, maps, new HttpRequst.CallBack() {
            @Override
            public void onResponse(final HttpRequst.Result result) {
                if(result.code==0){
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(result.code==0){
                                if((JsonHelper.get(result.data,"isLatest")+"").equals("Y")){
                                    final VersionModel model = JsonHelper.parseObject(JsonHelper.get(result.data,"latestVersion")+"",VersionModel.class);
                                    if(model!=null) {
                                        final String leftTxt;
                                        // A desc1 ending in "Y" turns the left button into an exit
                                        // that finishes this activity; otherwise the left button
                                        // just closes the dialog.
                                        if(model.getDesc1().endsWith("Y")){
                                            leftTxt = "退出";
                                        }else{
                                            leftTxt = "下次再说";
                                        }
                                        MainActivity.this.showDialog(null, ResUtils.getString(R.string.upgrade_hint,model.getConfName(),model.getDesc3()), leftTxt, "立刻升级", Gravity.LEFT, new OnDialogClickListener() {
                                            @Override
                                            public void onClose() {

                                            }

                                            @Override
                                            public void onClickLeftButton() {
                                                if(leftTxt.equals("退出")) {
                                                    MainActivity.this.finish();
                                                }
                                            }

                                            @Override
                                            public void onClickRightButton() {
                                                // Passes desc2, confName and desc3 from the version
                                                // model to UpdateHelper.update, in that order.
                                                updateHelper = new UpdateHelper(MainActivity.this);
                                                updateHelper.update(model.getDesc2(),model.getConfName(),model.getDesc3());
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Refreshes the stored user info after login by fetching it without parameters and saving the
     * raw data on the UI thread; a nonzero code is ignored.
     */
    public void onLoginOk(Object object){
        if(UserManager.shareInstance().isLogin()){
             HttpRequst.share().get(HttpRequst.Url_user_info, null, new HttpRequst.CallBack() {
                @Override
                public void onResponse(final HttpRequst.Result result) {
                    if (result.code == 0) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UserManager.shareInstance().setUserInfo(result.data);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Opens the login screen whenever the "onReLogin" notification fires, whatever tab is showing.
     */
    public void onRelogin(Object object) {
        Intent intent = new Intent(MainActivity.this,UserLoginActivity.class);
        startActivity(intent);
    }


    @OnClick({R.id.view_index, R.id.view_mall, R.id.view_period, R.id.view_set})
    public void onClickTab(View view) {
        switch (view.getId()) {
            case R.id.view_index:
                changeTab(0);
                break;

            case R.id.view_mall:
                changeTab(1);
                break;

            case R.id.view_period:
                changeTab(2);
                break;

            case R.id.view_set:
                changeTab(3);
                break;
        }
    }

    /**
     * The login gate comes first, so the user tab never becomes selected without a login, and
     * tapping the current tab again does nothing. The loop restyles all four tabs and replaces the
     * fragment only for the chosen one, e.g. changeTab(2) highlights the third icon and shows
     * FragmentPeriod.
     */
    private void changeTab(int index) {
        if(index==3 &&!UserManager.shareInstance().isLogin()){
            Intent intent = new Intent(MainActivity.this,UserLoginActivity.class);
            startActivity(intent);
            return;
        }
        if (mIndex == index) {
            return;
        }
        mIndex = index;
        for (int i = 0; i < 4; i++) {
            if (i == mIndex) {
                listIV.get(i).setImageResource(listImageS[i]);
                listTV.get(i).setTextColor(Color.parseColor("#6b9a90"));
                // commitAllowingStateLoss lets the switch run even after the activity state has
                // been saved, e.g. when onResume falls back to tab 0, at the cost that the change
                // may be lost on restore.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, listFragment[i]).commitAllowingStateLoss();
            } else {
                listIV.get(i).setImageResource(listImage[i]);
                listTV.get(i).setTextColor(Color.parseColor("#8d8d8d"));
            }
        }
    }

}
