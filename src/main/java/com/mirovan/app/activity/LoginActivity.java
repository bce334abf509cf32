/*
 * Phone-number login screen: the user asks SMSSDK to send a verification code, then submits the
 * number and code to the server through MainHttp. SMSSDK results reach MyHandler.afterEvent, which
 * wraps them in Messages for the main-thread `handler`. A background countdown thread posts to the
 * same handler, with what -9 for each tick and -8 for the reset. The field i holds the seconds
 * left, and flag_send records whether a code send was confirmed; login is only attempted once
 * flag_send is true. On a 200 response the token and profile fields go into preferences and
 * MainActivity replaces this screen.
 */
package com.mirovan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.MainActivity;
import com.mirovan.app.R;
import com.mirovan.app.dialog.LoadDialog;
import com.mirovan.app.http.MainHttp;
import com.mirovan.app.http.ResponseHandler;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.Preference;
import com.mirovan.app.utils.T;
import com.mirovan.app.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText et_phone_number, et_sms_number;
	private ImageView iv_head_icon, iv_finish;
	private TextView code;
	private TextView tv_login, tv_agree;
	private LoadDialog lodingDialog;
	MainHttp http = new MainHttp();
	/**
	 * Registered with SMSSDK in onCreate and unregistered in onDestroy, so its callbacks stop once
	 * the activity is destroyed.
	 */
	private EventHandler eventHandler = new MyHandler();
	/**
	 * Seconds left before a code can be requested again. It starts at 30, the countdown thread
	 * decrements it, and the -8 message sets it back to 30.
	 */
	int i = 30;
	/**
	 * Set true only when SMSSDK reports a completed get-code event. Each new request clears it, so
	 * login stays blocked until that request is confirmed.
	 */
	private boolean flag_send = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		AppManager.getAppManager().addActivity(this);
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		SMSSDK.registerEventHandler(eventHandler);
		initView();
	}

	@Override
	protected void onDestroy() {
		SMSSDK.unregisterEventHandler(eventHandler);
		super.onDestroy();
	}

	private void initView() {
		iv_head_icon = (ImageView) findViewById(R.id.iv_head_icon);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_sms_number = (EditText) findViewById(R.id.et_sms_number);
		code = (TextView) findViewById(R.id.tv_get_sms);
		tv_login = (TextView) findViewById(R.id.tv_login);
		code.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		iv_finish.setOnClickListener(this);

		tv_agree = (TextView) findViewById(R.id.tv_agree);
		tv_agree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		String phoneNums = et_phone_number.getText().toString();
		switch (v.getId()) {
		case R.id.tv_get_sms:
			// An invalid number only shows a toast; no code is requested and no countdown starts.
			if (!Util.judgePhoneNums(phoneNums)) {
				T.showShort(this, "您输入的手机号码不正确！");

			} else {
				et_sms_number.requestFocus();
				SMSSDK.getVerificationCode("86", phoneNums);
				flag_send = false;
				// The button stays unclickable until the -8 message re-enables it, so a second
				// countdown thread cannot start while one is running.
				code.setClickable(false);
				code.setTextColor(Color.parseColor("#b4b4b4"));
				code.setText("重新发送(" + i + ")");

				// Countdown before the code can be requested again
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Each pass posts a -9 tick, and the handler shows the current i. Starting
						// from 30, the thread posts ticks for 30 down to 1, about one second
						// apart, and leaves the loop when i reaches 0.
						for (; i > 0; i--) {
							handler.sendEmptyMessage(-9);
							if (i <= 0) {
								break;
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						// Posted once the loop ends, to restore the button text, colour and
						// clickability.
						handler.sendEmptyMessage(-8);
					}
				}).start();
			}
			break;
		case R.id.iv_finish:
			finish();
			break;
		case R.id.tv_agree:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_login:
			// A phone number must be filled in and a code sent.
			if (!TextUtils.isEmpty(phoneNums) && flag_send) {
				// The code field is rejected when it is empty or still holds the fixed placeholder
				// text.
				if (TextUtils.isEmpty(et_sms_number.getText().toString()) || et_sms_number.getText().toString().equals("请输入验证码")) {
					T.showShort(LoginActivity.this, "验证码不能为空!");
				} else {
					Login(et_phone_number.getText().toString(), et_sms_number.getText().toString());
				}
			} else {
				T.showShort(LoginActivity.this, "手机号或验证码不能为空");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the main thread as a field initializer, so handleMessage runs on the UI thread.
	 * This lets the countdown thread and the SMSSDK callbacks change views indirectly.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -9) {
				code.setTextColor(Color.parseColor("#b4b4b4"));
				code.setText("重新发送(" + i + ")");
			} else if (msg.what == -8) {
				code.setText("获取验证码");
				code.setTextColor(Color.parseColor("#333333"));
				code.setClickable(true);
				i = 30;
			} else {
				// Any what value other than -9 or -8 is treated as an SMSSDK event. Messages from
				// afterEvent keep the default what of 0.
				int event = msg.arg1;
				int result = msg.arg2;
				Object data = msg.obj;
				Log.e("event", "event=" + event);
				// Only a completed get-code event sets flag_send; a completed submit-code event
				// does nothing here. Any result other than complete shows the send-failed toast.
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						flag_send = true;
						T.showShort(LoginActivity.this, "验证码已经发送");
					} else {
						((Throwable) data).printStackTrace();
					}
				} else {
					T.showShort(LoginActivity.this, "验证码发送失败！");
				}
			}
		}

	};

	/**
	 * Only afterEvent adds behaviour; the other overrides just call the base class.
	 */
	private class MyHandler extends EventHandler {

		@Override
		public void onRegister() {
			super.onRegister();
		}

		@Override
		public void beforeEvent(int event, Object data) {
			super.beforeEvent(event, data);
		}

		@Override
		public void afterEvent(int event, int result, Object data) {
			// Copies event, result and data into arg1, arg2 and obj, where handleMessage reads
			// them back.
			Message msg = new Message();
			msg.arg1 = event;
			msg.arg2 = result;
			msg.obj = data;
			handler.sendMessage(msg);
			super.afterEvent(event, result, data);
		}

		@Override
		public void onUnregister() {
			super.onUnregister();
		}
	}

	/**
	 * The second parameter, named status, carries the SMS code typed by the user. The loading
	 * dialog's close icon lets the user dismiss it while the request runs.
	 */
	public void Login(String phone, String status) {
		lodingDialog = new LoadDialog(LoginActivity.this);
		lodingDialog.iv_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				lodingDialog.stopDialog();
			}
		});
		lodingDialog.show();
		if (MiroVanApp.getInstance().isNetworkConnected()) {
			http.Login(phone, status, new ResponseHandler() {

				@Override
				public void onSuccess(String response) {
					// The dialog is closed before parsing, so a non-200 code or a JSONException
					// leaves the user on this screen with no message.
					lodingDialog.stopDialog();
					try {

						int result = new JSONObject(response).optInt("code");
						if (result == 200) {
							JSONObject data = new JSONObject(response).getJSONObject("data");
							Preference.saveStringPreferences(LoginActivity.this, "token", data.optString("token"));

							JSONObject userInfo = data.getJSONObject("userInfo");
							// The server's userId is stored under the key "phone"; MyTaskActivity
							// and MyTaskDetailActivity read that key back as the userId for their
							// requests.
							Preference.saveStringPreferences(LoginActivity.this, "phone", userInfo.optString("userId"));
							Preference.saveStringPreferences(LoginActivity.this, "userName", userInfo.optString("userName"));

							JSONObject userDto = data.getJSONObject("userDto");
							Preference.saveStringPreferences(LoginActivity.this, "userImg", userDto.optString("userImg"));
							Preference.saveStringPreferences(LoginActivity.this, "gender", userDto.optString("gender"));
							Toast toast = Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT);
							toast.show();
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(intent);

							// Finishing keeps Back on MainActivity from returning to the login
							// form.
							finish();

						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}

				@Override
				public void onFailure(String str) {
					// Only these five string codes show a message; any other value just closes the
					// dialog.
					if (str.equals("456")) {
						T.showShort(LoginActivity.this, "国家代码或手机号码为空！");
					} else if (str.equals("457")) {
						T.showShort(LoginActivity.this, "手机号码格式错误！");
					} else if (str.equals("466")) {
						T.showShort(LoginActivity.this, "请求校验的验证码为空！");
					} else if (str.equals("467")) {
						T.showShort(LoginActivity.this, "请求校验验证码频繁！");
					} else if (str.equals("468")) {
						T.showShort(LoginActivity.this, "验证码错误！");
					}

					lodingDialog.stopDialog();

				}

			});

		} else {
			// Without a network no request is sent; the dialog that was just shown is closed at
			// once.
			lodingDialog.stopDialog();
			T.showShort(LoginActivity.this, getResources().getString(R.string.connect_net));
		}
	}

}
