/*
 * Signs a user in either with a phone number and password or through a WeChat authorization round
 * trip. The login button checks the two fields and calls request, which posts them to the login
 * endpoint. The WeChat button sends a SendAuth request, and its outcome comes back later through
 * wxLoginBack, which initView registers as a notification observer and onDestroy removes.
 * wxLoginBack hands the authorization code to requestWxLogin. Both success paths store login data
 * in UserManager, broadcast "loginOk" and finish the activity, while failures only show a toast.
 */
package com.belvolia.mental;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvolia.mental.util.HttpRequst;
import com.belvolia.mental.util.UserManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xy.lib.common.JsonHelper;
import com.xy.lib.common.MatchUtils;
import com.xy.lib.common.StringUtils;
import com.xy.lib.system.SystemUtils;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UserLoginActivity extends BaseActivity{
    public EditText phoneEt,pwdEt;
    public Button loginBt;
    public TextView forgetBt,regBt;
    public Button wxLoginBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        getTopBarHelper().setTitle("登录");
        getTopBarHelper().setLeftImage(R.drawable.fh);

        phoneEt = findViewById(R.id.phoneEt);
        pwdEt = findViewById(R.id.pwdEt);

        loginBt = findViewById(R.id.loginBt);
        forgetBt = findViewById(R.id.forgetBt);
        regBt = findViewById(R.id.regBt);

        wxLoginBt = findViewById(R.id.wxloginBt);

        loginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEt.getText().toString();
                String pwd = pwdEt.getText().toString();
                // Checks run in a fixed order and stop at the first failure, which shows a toast
                // and opens the keyboard on the field to correct.
                if(StringUtils.isBlank(phone)){
                    showToast("请输入手机号码");
                    SystemUtils.openInputMethod(phoneEt);
                    return;
                }
                if(!MatchUtils.getInstance().isMobileNO_S(phone)){
                    showToast("请输入正确的手机号码");
                    SystemUtils.openInputMethod(phoneEt);
                    return;
                }
                if(StringUtils.isBlank(pwd)){
                    showToast("请输入密码");
                    SystemUtils.openInputMethod(pwdEt);
                    return;
                }
                // Lengths 6 to 30 inclusive pass: a 5-character password is rejected here, while
                // one of 6 or 30 characters goes on to request.
                if(pwd.length()<6 || pwd.length()>30){
                    showToast("请输入正确的密码");
                    SystemUtils.openInputMethod(pwdEt);
                    return;
                }
                request(phone,pwd);
            }
        });

        forgetBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserLoginActivity.this, UserEditPwdActivity.class);
                startActivity(intent);
            }
        });

        regBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
                startActivity(intent);
            }
        });

        wxLoginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the app installed no request is sent at all.
                if (!getApp().getIWXAPI().isWXAppInstalled()) {
                    showToast("您还没有安装微信哦！");
                    return;
                }
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "mental_wx_login";
                // The outcome is not returned here; it arrives asynchronously and reaches
                // wxLoginBack through the notification registered below.
                getApp().getIWXAPI().sendReq(req);
            }
        });

        // Ties the notification named by the wx_login_back string resource to the method name
        // "wxLoginBack", which matches the public method below.
        addNotification(getResources().getString(R.string.wx_login_back),"wxLoginBack");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer stops wxLoginBack from being called after this activity is
        // destroyed.
        getApp().getNotificationCenter().removeObserver(this);
    }

    private void request(String phone, String pwd) {
        showDialog("登录中");
        HashMap<String, String> map = new HashMap<>();
        // The phone number is sent under the key "desc1", not under a phone-named key.
        map.put("desc1", phone);
        map.put("password",pwd);

        HttpRequst.share().post(HttpRequst.Url_user_login, map, new HttpRequst.CallBack() {
            @Override
            public void onResponse(final HttpRequst.Result result) {
                // The response is handled inside runOnUiThread so the dialog, toast and finish run
                // on the main thread whatever thread delivers it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        // Code 0 is the only success, and the whole result.data is stored as the
                        // login message, unlike requestWxLogin, which keeps one field.
                        if(result.code==0){
                            UserManager.shareInstance().setLogimMsg(result.data);
                            // The broadcast goes out before finish so observers learn of the login
                            // even though this screen closes.
                            getApp().getNotificationCenter().sendNotification("loginOk", null);
                            finish();
                        }else {
                            showToast("登录失败，稍后再试");
                        }
                    }
                });
            }
        });
    }

    /**
     * Serializes wxLoginBack so overlapping deliveries run one at a time, which the
     * read-then-write of lastWxLoginTime below relies on.
     */
    Lock lock = new ReentrantLock();
    public void wxLoginBack(Object object) {

        // Every return inside the try still releases the lock through the finally block.
        lock.lock();
        try {
            // A null object casts to null and is caught by the check below. Any other type that is
            // not a BaseResp throws ClassCastException.
            BaseResp resp = (BaseResp) object;

            if(resp==null){
                showToast("数据错误，稍后再试");
                return;
            }

            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    //用户拒绝授权
                    showToast("授权失败");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //用户取消
                    showToast("登录失败！用户取消！");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // Only an ERR_OK response is treated as a SendAuth.Resp to read the code.
                    String code = ((SendAuth.Resp) resp).code;
                    if (code == null) {
                        showToast("登录失败");
                        return;
                    }
                    // Ignore repeated callbacks within two seconds
                    if(System.currentTimeMillis()-getApp().lastWxLoginTime<2000){
                        return;
                    }
                    // The timestamp is updated only when a code passes, so if the last accepted
                    // time is 10000 ms, a callback at 11500 is dropped (1500 < 2000) and one at
                    // 12100 goes through. It is kept on the app object, so it outlives this
                    // activity.
                    getApp().lastWxLoginTime = System.currentTimeMillis();
                    requestWxLogin(code);
                    break;
                // Unsupported responses, like any error code not listed in this switch, end
                // without a message.
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    break;
            }

        }finally {
            lock.unlock();
        }

    }

    /**
     * Exchanges the authorization code with the server for a login, showing a progress dialog
     * until the response arrives.
     */
    private void requestWxLogin(String code) {
        showDialog("登录中");
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code );
        HttpRequst.share().post(HttpRequst.Url_user_wxlogin, map, new HttpRequst.CallBack() {
            @Override
            public void onResponse(final HttpRequst.Result result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        if(result.code==0){
                            // Only the sessionValidity field of result.data is kept, and the cast
                            // requires it to be a String.
                            String session = (String) JsonHelper.get(result.data,"sessionValidity");
                            UserManager.shareInstance().setLogimMsg(session);
                            getApp().getNotificationCenter().sendNotification("loginOk", null);
                            finish();
                        }else {
                            showToast("登录失败");
                        }
                    }
                });
            }
        });
    }
}
