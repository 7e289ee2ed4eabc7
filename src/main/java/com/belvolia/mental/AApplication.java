/*
 * Sets up process-wide services when the app starts: it initializes the shared library, registers
 * a result pre-handler on HttpRequst's shared instance, and configures Umeng analytics. It also
 * lazily holds one WeChat API client and one NotificationCenter for the whole process. Activities
 * reach both through the Application instance, and the pre-handler uses the same center to
 * broadcast a re-login event.
 */
package com.belvolia.mental;

import android.app.Application;

import com.belvolia.mental.util.HttpRequst;
import com.belvolia.mental.util.UserManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.xy.lib.app.NotificationCenter;
import com.xy.lib.ltLibrary;

public class AApplication extends Application {

    private IWXAPI mIWXAPI;
    public long lastWxLoginTime;
    private NotificationCenter notificationCenter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        ltLibrary.init(this,true);
        HttpRequst.share().setPreHandlerResult(new HttpRequst.CallBack() {
            @Override
            public void onResponse(HttpRequst.Result result) {
                // A response with code 6 logs the stored user out and passes the result to
                // observers registered under "onReLogin". Other codes are not acted on here.
                if(result.code==6) {
                    UserManager.shareInstance().logout();
                    getNotificationCenter().sendNotification("onReLogin",result);
                }
            }
        });
        umengInit();
    }

    public IWXAPI getIWXAPI() {
        // The client is created on first request and registered with the app id from resources, so
        // later calls reuse the same client.
        if(mIWXAPI==null){
            mIWXAPI = WXAPIFactory.createWXAPI(getApplicationContext(), getResources().getString(R.string.wx_appid), true);
            mIWXAPI.registerApp(getResources().getString(R.string.wx_appid));
        }
        return mIWXAPI;
    }

    public NotificationCenter getNotificationCenter() {
        // Created on first use. BaseActivity.addNotification and the pre-handler above both call
        // this getter, so they share one instance.
        if (notificationCenter == null) {
            notificationCenter = new NotificationCenter();
        }
        return notificationCenter;
    }

    private void umengInit() {
        UMConfigure.init(this,"YOUR_UMENG_APP_KEY",
                "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(true);
        UMConfigure.setEncryptEnabled(false);
        // Uncaught exceptions are also reported to analytics.
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.enableEncrypt(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }
}
