package com.belvolia.mental.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.belvolia.mental.AApplication;
import com.belvolia.mental.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's login answers come back here and are posted under R.string.wx_login_back.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getApp().getIWXAPI().handleIntent(getIntent(), this);
    }

    private AApplication getApp() {
        return (AApplication) getApplication();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * The notification the answer is posted under: login answers here, pay answers in WXPayEntryActivity.
     */
    protected String notificationName() {
        return getString(R.string.wx_login_back);
    }

    @Override
    public void onResp(BaseResp resp) {
        getApp().getNotificationCenter().sendNotification(notificationName(), resp);
        finish();
    }
}
