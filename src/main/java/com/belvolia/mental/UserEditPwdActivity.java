/*
 * Resets a forgotten password in two steps. The code button checks the phone number and requests
 * an SMS code; the submit button validates all fields and posts them with the id returned by the
 * code request. phone, smsCode and pwd are stored by the click handlers and read by the two
 * request methods, and mMyOutId links the second request to the first. A successful code request
 * disables the code button behind a countdown, which is cancelled on destroy, and a successful
 * submit closes the screen.
 */
package com.belvolia.mental;

import android.os.Bundle;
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

public class UserEditPwdActivity extends BaseActivity {
	
	public EditText phoneEt,codeEt,pwdEt,confirmEt;
	public Button codeBt,submitBt;
	
	private String phone,smsCode,pwd;
	private String mMyOutId;
	/**
	 * Only one countdown runs at a time, because a new code request cancels the old timer before
	 * replacing it.
	 */
	MyCountDownTimer countDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from writing to the button after the activity is gone.
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
	}
	
	private void initView() {
		getTopBarHelper().setTitle("忘记密码");
		getTopBarHelper().setLeftImage(R.drawable.fh);
		
		
		phoneEt = this.findViewById(R.id.phoneEt);
		codeEt = this.findViewById(R.id.codeEt);
		pwdEt = this.findViewById(R.id.pwdEt);
		confirmEt = this.findViewById(R.id.confirmEt);
		codeBt = this.findViewById(R.id.codeBt);
		submitBt = this.findViewById(R.id.submitBt);
		
		codeBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code button reads only the phone field and checks it the same two ways that
				// submit does.
				phone = ViewUtils.getEditText(phoneEt);
				if(StringUtils.isBlank(phone)){
					SystemUtils.openInputMethod(phoneEt);
					showToast("请输入电话号码");
					return;
				}
				if (!MatchUtils.getInstance().isMobileNO_S(phone)) {
					SystemUtils.openInputMethod(phoneEt);
					showToast("请输入正确电话号码");
					return;
				}
				
				requestCode();
			}
		});
		submitBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = ViewUtils.getEditText(phoneEt);
				pwd = ViewUtils.getEditText(pwdEt);
				smsCode = ViewUtils.getEditText(codeEt);
				// Checks run in order and stop at the first failure, opening the keyboard on that
				// field and showing a toast.
				if(StringUtils.isBlank(phone)){
					SystemUtils.openInputMethod(phoneEt);
					showToast("请输入电话号码");
					return;
				}
				if (!MatchUtils.getInstance().isMobileNO_S(phone)) {
					SystemUtils.openInputMethod(phoneEt);
					showToast("请输入正确电话号码");
					return;
				}
				if(StringUtils.isBlank(pwd)){
					SystemUtils.openInputMethod(pwdEt);
					showToast("请输入密码");
					return;
				}
				// Length limits are inclusive: 6 and 30 characters pass, while 5 and 31 fail.
				if(pwd.length()<6 || pwd.length()>30){
					SystemUtils.openInputMethod(pwdEt);
					showToast("请设置6到30个字符的密码");
					return;
				}
				if(!pwd.equals(ViewUtils.getEditText(confirmEt))){
					SystemUtils.openInputMethod(confirmEt);
					showToast("两次输入的密码不一致");
					return;
				}
				if(StringUtils.isBlank(smsCode)){
					SystemUtils.openInputMethod(codeEt);
					showToast("请输入短信验证码");
					return;
				}
				requestReg();
			}
		});
	}

	private void requestCode(){
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", phone);
		
		HttpRequst.share().get(HttpRequst.Url_user_sms, map,
				new HttpRequst.CallBack() {
			
			@Override
			public void onResponse(final HttpRequst.Result result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideDialog();
						if(result.code==0){
							// The returned myOutId is kept and sent back with the reset request.
							mMyOutId = (String) JsonHelper.get(result.data, "myOutId");
							showToast("发送成功");
							
							if(countDownTimer!=null){
								countDownTimer.cancel();
							}
				            countDownTimer = new MyCountDownTimer(60050,1000) {
					    		
					    		@Override
					    		public void onTick(long millisUntilFinished) {
					    			// Rounding to the nearest second, 9400 ms shows as 09s and
					    			// 10600 ms shows as 11s; values below 10 get a leading zero.
					    			int time = (int) Math.round(millisUntilFinished / 1000.0);
					    			if(time<10){
					    				codeBt.setText("0"+time+"s");
					    			}else{
					    				codeBt.setText(time+"s");
					    			}
					    		}
					    		
					    		@Override
					    		public void onFinish() {
					    			codeBt.setEnabled(true);
					    			codeBt.setText("发送验证码");
					    		}
					    	};
							// The button stays disabled until onFinish restores its label and
							// enables it.
							codeBt.setEnabled(false);
							countDownTimer.start();
						}else{
							showToast("获取验证码失败");
						}
					}
				});
				
			}
		});
		
	}
	
	private void requestReg(){
		showDialog("提交中");
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("myOutId", String.valueOf(mMyOutId));
		map.put("verificationCode", smsCode);
		map.put("phoneNumber", phone);
		map.put("passwd", pwd);
		
		HttpRequst.share().post(HttpRequst.Url_user_reg, map,
				new HttpRequst.CallBack() {
			
			@Override
			public void onResponse(final HttpRequst.Result result) {
				UserEditPwdActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideDialog();
						// On success the activity finishes; on failure it stays open with the
						// fields intact for another try.
						if(result.code==0){
							showToast("密码修改成功");
							finish();
						}else{
							showToast("密码修改失败");
						}
					}
				});
				
			}
		});
	}
	
}
