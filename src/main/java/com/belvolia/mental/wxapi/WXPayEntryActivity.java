package com.belvolia.mental.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.belvolia.mental.AApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's pay answers come back here and are posted under "wx_pay_back".
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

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

    @Override
    public void onResp(BaseResp resp) {
        getApp().getNotificationCenter().sendNotification("wx_pay_back", resp);
        finish();
    }
}
