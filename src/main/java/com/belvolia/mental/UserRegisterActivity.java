/*
 * Runs a registration screen that collects a phone number, an SMS code and a password typed twice,
 * checks them locally, and sends them to the server through HttpRequst. Pressing codeBt checks the
 * phone and calls requestCode. On success that request stores mMyOutId and starts a countdown that
 * disables the button. Pressing submitBt runs the full check chain and calls requestReg, which
 * sends mMyOutId back with the code, phone and password. Both network callbacks move to the UI
 * thread before touching views, and onDestroy cancels any running countdown.
 */
package com.belvolia.mental;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvolia.mental.util.HttpRequst;
import com.xy.lib.common.JsonHelper;
import com.xy.lib.common.MatchUtils;
import com.xy.lib.common.StringUtils;
import com.xy.lib.system.MyCountDownTimer;
import com.xy.lib.system.SystemUtils;
import com.xy.lib.view.ViewUtils;

import java.util.HashMap;

public class UserRegisterActivity extends BaseActivity {

    /**
     * Bound in initView, so these stay null until onCreate has set the layout.
     */
    public EditText phoneEt, codeEt, pwdEt, confirmEt;
    public Button codeBt, submitBt, protocolBt;

    /**
     * Snapshot of the input taken at the latest click; the request methods read these rather than
     * the EditTexts, so they must be assigned just before each request.
     */
    private String phone, smsCode, pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        // Must come after setContentView, because every findViewById in initView looks up views
        // inside that layout.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks do not keep updating codeBt after the screen is gone;
        // the null check covers a session where no code was ever requested.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initView() {
        getTopBarHelper().setTitle("注册");
        getTopBarHelper().setLeftImage(R.drawable.fh);
        phoneEt = findViewById(R.id.phoneEt);
        codeEt = findViewById(R.id.codeEt);
        pwdEt = findViewById(R.id.pwdEt);
        confirmEt = findViewById(R.id.confirmEt);
        codeBt = findViewById(R.id.codeBt);
        submitBt = findViewById(R.id.submitBt);
        protocolBt = findViewById(R.id.protocolBt);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("注册代表你已同意《21克心用户协议》");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        // Indices 0 to 8 color the first eight characters red; SPAN_EXCLUSIVE_INCLUSIVE makes text
        // inserted right at index 8 take the color too.
        spannableStringBuilder.setSpan(foregroundColorSpan,0,8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        protocolBt.setText(spannableStringBuilder);

        codeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the phone into the shared field on every click, so requestCode sends
                // what is currently typed.
                phone = ViewUtils.getEditText(phoneEt);
                // A blank number or a failed MatchUtils check reopens the keyboard on phoneEt and
                // shows a prompt instead of sending anything.
                if (StringUtils.isBlank(phone)) {
                    SystemUtils.openInputMethod(phoneEt);
                    showToast("请输入电话号码");
                } else if (!MatchUtils.getInstance().isMobileNO_S(phone)) {
                    SystemUtils.openInputMethod(phoneEt);
                    showToast("请输入正确电话号码");
                } else {
                    requestCode();
                }
            }
        });
        submitBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = ViewUtils.getEditText(phoneEt);
                pwd = ViewUtils.getEditText(pwdEt);
                smsCode = ViewUtils.getEditText(codeEt);
                // Checks run in a fixed order and stop at the first failure, putting the keyboard
                // on the offending field: phone present, phone format, password present, length,
                // confirmation equal, SMS code present; a 5-character password fails on length
                // before the confirmation is compared.
                if (StringUtils.isBlank(phone)) {
                    SystemUtils.openInputMethod(phoneEt);
                    showToast("请输入电话号码");
                } else if (!MatchUtils.getInstance().isMobileNO_S(phone)) {
                    SystemUtils.openInputMethod(phoneEt);
                    showToast("请输入正确电话号码");
                } else if (StringUtils.isBlank(pwd)) {
                    SystemUtils.openInputMethod(pwdEt);
                    showToast("请输入密码");
                } else if (pwd.length() < 6 || pwd.length() > 30) {
                    SystemUtils.openInputMethod(pwdEt);
                    showToast("请设置6到30个字符的密码");
                } else if (!pwd.equals(ViewUtils.getEditText(confirmEt))) {
                    SystemUtils.openInputMethod(confirmEt);
                    showToast("两次输入的密码不一致");
                } else if (StringUtils.isBlank(smsCode)) {
                    SystemUtils.openInputMethod(codeEt);
                    showToast("请输入短信验证码");
                } else {
                    requestReg();
                }
            }
        });
        protocolBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserRegisterActivity.this, UserProtocolActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shared by requestCode and onDestroy; replaced after each successful code request.
     */
    MyCountDownTimer countDownTimer;
    /**
     * Value returned by the SMS request and echoed in the registration request; stays null until a
     * code request succeeds.
     */
    private String mMyOutId;
    private void requestCode() {
        showDialog("正在获取验证码");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phoneNumber", phone);
        // Sends a GET carrying only the phone number; result handling is posted with runOnUiThread
        // because it changes views.
        HttpRequst.share().get(HttpRequst.Url_user_sms, map, new HttpRequst.CallBack() {
            @Override
            public void onResponse(final HttpRequst.Result result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        // A result code of 0 counts as success; any other code only hides the
                        // dialog and shows a failure toast, leaving codeBt enabled.
                        if (result.code == 0) {
                            mMyOutId = (String) JsonHelper.get(result.data, "myOutId");
                            showToast("发送成功");
                            // Cancels an older countdown before replacing it, so two timers do not
                            // write to codeBt at once.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            // 60050 ms total with 1000 ms steps: a remaining time near 60050 ms
                            // rounds to 60, so the label starts at 60s.
                            countDownTimer = new MyCountDownTimer(60050, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Rounds to the nearest second and pads single digits: 8400 ms
                                    // gives 8 and the label 08s, while 12600 ms gives 13 and 13s.
                                    int num = (int) Math.round(millisUntilFinished / 1000d);
                                    if (num < 10) {
                                        codeBt.setText("0" + num + "s");
                                    } else {
                                        codeBt.setText(num + "s");
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    // Re-enables the button and restores its label once the
                                    // countdown ends.
                                    codeBt.setEnabled(true);
                                    codeBt.setText("发送验证码");
                                }
                            };
                            // Disabled until onFinish runs, which blocks repeat requests during
                            // the countdown.
                            codeBt.setEnabled(false);
                            countDownTimer.start();
                        } else {
                            showToast("获取验证码失败");
                        }
                    }
                });
            }
        });
    }
    private void requestReg() {
        showDialog("注册中");
        HashMap<String, String> map = new HashMap<String, String>();
        // String.valueOf turns a null mMyOutId into the text "null", so a registration without a
        // prior successful code request still sends this key.
        map.put("myOutId", String.valueOf(mMyOutId));
        map.put("verificationCode", smsCode);
        map.put("phoneNumber", phone);
        map.put("passwd", pwd);
        // Posts the form; on result code 0 the screen closes with finish, otherwise it stays open
        // with a failure toast so the user can retry.
        HttpRequst.share().post(HttpRequst.Url_user_reg, map, new HttpRequst.CallBack() {
            @Override
            public void onResponse(final HttpRequst.Result result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        if (result.code == 0) {
                            showToast("注册成功");
                            finish();
                        } else {
                            showToast("注册失败");
                        }
                    }
                });
            }
        });
    }

}
