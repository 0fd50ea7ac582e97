/*
 * Runs a password-reset screen in two steps. First a phone number is sent to ask for a
 * verification code, and the code button is locked behind a 60-second countdown. Then the phone,
 * the code and two matching new passwords are sent, and the screen closes when the server answers
 * "success". The countdown is split across threads: a Timer thread only posts ticks, while the
 * main-thread handler decrements the volatile count and restores the button. Both tasks parse a
 * JSON reply by its "state" and "msg" fields.
 */
package com.calnerix.watermelonraised.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.http.HttpData;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

	/**
	 * Seconds left on the code button. The Timer thread reads it, and only the main-thread handler
	 * decrements it, so it is volatile.
	 */
	private volatile int count;
	/**
	 * Holds the latest countdown timer so that onDestroy can cancel it.
	 */
	private Timer mTimer;
	/**
	 * Used only as the Message.what that marks a countdown tick. It is unrelated to the 60 that
	 * count starts from.
	 */
	private final int UPDATE = 60;
	Button getcode;
	EditText phone, code, pwd, pwdtwo;
	/**
	 * Filled in onClick before ForgetPasswordTask reads them on its background thread.
	 */
	String passwordtwoS, passwordS, codeS;
	private String phoneS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initView();
	}

	@Override
	protected void onDestroy() {
		// A countdown still running ends with the screen.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	private void initView() {
		initTile("忘记密码");
		getcode = (Button) findViewById(R.id.code_bn);
		phone = (EditText) findViewById(R.id.forget_phone);
		code = (EditText) findViewById(R.id.forget_code);
		pwd = (EditText) findViewById(R.id.new_pwd);
		pwdtwo = (EditText) findViewById(R.id.new_pwd_two);
		findViewById(R.id.submit_bn).setOnClickListener(this);
		findViewById(R.id.code_bn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.code_bn:
			phoneS = phone.getText().toString();
			if (TextUtils.isEmpty(phoneS)) {
				showMsg("请输入手机号码!");
				return;
			}
			// The button stays unclickable for the whole countdown whether this request succeeds
			// or fails.
			new GetCodeTask().execute(phoneS);
			getcode.setClickable(false);
			// Example: ticks show "60秒" down to "1秒", leaving count at 0. The next tick restores
			// "发送验证码" and clickability, and the timer cancels itself on seeing 0.
			count = 60;
			final Timer timer = mTimer = new Timer();
			// Countdown tick every second until the code button is re-enabled
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// The timer only posts ticks and never changes count or the button. It stops
					// itself once the handler has brought count to 0.
					if (count >= 0) {
						handler.sendEmptyMessage(UPDATE);
					}
					if (count == 0) {
						timer.cancel();
					}
				}
			}, 0, 1000);
			break;
		case R.id.submit_bn:
			phoneS = phone.getText().toString();
			codeS = code.getText().toString();
			passwordtwoS = pwdtwo.getText().toString();
			passwordS = pwd.getText().toString();
			if (TextUtils.isEmpty(phoneS)) {
				showMsg("请输入！");
				return;
			}
			if (TextUtils.isEmpty(codeS)) {
				showMsg("请输入！");
				return;
			}
			if (TextUtils.isEmpty(passwordtwoS)) {
				showMsg("请输入！");
				return;
			}
			if (TextUtils.isEmpty(passwordS)) {
				showMsg("请输入！");
				return;
			}
			// Runs only after all four fields are known to be non-empty.
			if (!passwordS.equals(passwordtwoS)) {
				showMsg("两次输入的密码不一致！");
				return;
			}
			// Takes no parameters; doInBackground reads the fields captured just above.
			new ForgetPasswordTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Created while the activity is built on the main thread, so ticks are handled there, where
	 * the button may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				if (count >= 1) {
					// The post-decrement shows the current value and then lowers it, so 60 is
					// shown first.
					getcode.setText(String.valueOf(count--) + "秒");
				} else {
					getcode.setText("发送验证码");
					getcode.setClickable(true);
				}
				break;

			}
		}
	};

	public class GetCodeTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return HttpData.forgetPasswordGetCode(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only failures are reported. A "success" state shows nothing, since the countdown is
			// already running.
			if (TextUtils.isEmpty(result)) {
				showMsg("获取验证码失败!");
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.optString("state");
				if (TextUtils.isEmpty(status)) {
					showMsg("获取验证码失败!");
					return;
				} else {
					if (!status.equals("success")) {
						showMsg("获取验证码失败!");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showMsg("获取验证码失败!");
			}

		}

	}

	public class ForgetPasswordTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Uses the field values captured at the last submit click.
			return HttpData.updatePassword(codeS, phoneS, passwordS);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				showMsg("请求失败!");
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.optString("state");
				if (TextUtils.isEmpty(status)) {
					showMsg("请求失败!");
					return;
				} else {
					// The server's msg is shown on both outcomes. Only "success" also closes the
					// screen.
					String msg = jsonObject.optString("msg");
					if (!status.equals("success")) {
						showMsg(msg);
					} else {
						if (status.equals("success")) {
							showMsg(msg);
							finish();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showMsg("请求失败!");
			}
		}

	}

}
