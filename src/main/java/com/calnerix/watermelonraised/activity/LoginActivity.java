/*
 * Offers three ways to log in. Account and password go through LoginTask. QQ login goes through
 * the Tencent SDK: its result comes back via onActivityResult into loginListener, which starts
 * QQLoginTask. A WeChat authorization request is sent through IWXAPI. A successful login stores
 * the user in the UserInfo singleton, opens MainActivity with the extra "login"="success", and
 * finishes this screen. Two other buttons open the forgot-password and register screens.
 */
package com.calnerix.watermelonraised.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.bean.UserBean;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.model.UserInfo;
import com.calnerix.watermelonraised.utils.SystemUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	// 微信的APP_ID
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	// QQ的APP_ID
	public static final String APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Built in initView. The same listener is passed to mTencent.login and to the result
	 * forwarding in onActivityResult.
	 */
	private IUiListener loginListener;
	private Tencent mTencent;
	private IWXAPI api;
	private EditText loginAccount, loginPassword;
	private String account;
	private String password;
	private Button login_button;
	/**
	 * Taken from the QQ callback and passed to QQLoginTask as its two parameters.
	 */
	private String accessToken;
	private String expires_in;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);
		// Registers the app before any sendReq call can be made from onClick.
		api.registerApp(WECHAT_APP_ID);
		// Uses the application context, so the instance does not hold this activity.
		mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());
		initView();
	}

	private void initView() {
		loginAccount = (EditText) findViewById(R.id.login_account);
		loginPassword = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.register_login).setOnClickListener(this);
		findViewById(R.id.forget_password_login).setOnClickListener(this);
		findViewById(R.id.login_wechat).setOnClickListener(this);
		findViewById(R.id.login_qq).setOnClickListener(this);
		login_button = (Button) findViewById(R.id.login_button);
		login_button.setOnClickListener(this);
		// onComplete expects a JSONObject. A failed cast or a missing key is caught and ends the
		// flow silently, with no login task started.
		this.loginListener = new IUiListener() {
			@Override
			public void onCancel() {
				SystemUtils.print("QQLogin onCancel..");
			}

			@Override
			public void onComplete(Object value) {
				SystemUtils.print("QQLogin onComplete..");
				if (value != null) {
					try {
						JSONObject jo = (JSONObject) value;
						SystemUtils.print("QQLogin callback --json-- ");
						accessToken = jo.getString("access_token");// 获取accessToken
						expires_in = jo.getString("expires_in");// 获取accessToken
																// 的时效
						jo.getString("openid");
						new QQLoginTask().execute(accessToken, expires_in);
					} catch (Exception e) {
						return;
					}
				}
			}

			@Override
			public void onError(UiError arg0) {
				SystemUtils.print("QQLogin onError..");
			}
		};
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_button:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before validation, so it closes even when a field turns out
			// to be empty.
			imm.hideSoftInputFromWindow(login_button.getWindowToken(), 0);
			account = loginAccount.getText().toString();
			password = loginPassword.getText().toString();
			if (TextUtils.isEmpty(account)) {
				showMsg("请输入账号！");
				return;
			}
			if (TextUtils.isEmpty(password)) {
				showMsg("请输入密码！");
				return;
			}
			new LoginTask().execute();
			break;
		case R.id.forget_password_login:
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		case R.id.register_login:
			Intent in = new Intent(this, RegisterActivity.class);
			// Passes the extra "login" to RegisterActivity.
			in.putExtra("login", "login");
			startActivity(in);
			break;
		case R.id.login_wechat:
			final SendAuth.Req req = new SendAuth.Req();
			// Requests the user-info scope; the state string is sent back unchanged with the
			// authorization.
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo";
			api.sendReq(req);
			break;
		case R.id.login_qq:
			onClickQQLogin();
			break;
		default:
			break;
		}
	}

	private void onClickQQLogin() {
		// When a session is already valid, this does nothing: no login screen opens and no task
		// runs.
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", loginListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes used by the QQ SDK for login results
		if (requestCode == 11101 || requestCode == 10102) {
			// Without this forwarding, loginListener never receives the QQ login result.
			Tencent.onActivityResultData(requestCode, resultCode, data,
					loginListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class LoginTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Reads the account and password captured at the last login click.
			return HttpData.login(account, password);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("", "正在登录...");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (result == null) {
				showMsg("请求失败！");
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.optString("state");
				String msg = jsonObject.optString("msg");
				String object = jsonObject.optString("object");
				// Any non-success state shows the generic failure message, not the server's msg.
				if (!status.equals("success")) {
					showMsgFail();
				} else {
					// On success, msg is stored as the nickname and object as the user id.
					UserInfo.getInstance().setUserNickName(msg);
					UserInfo.getInstance().setUserId(object);
					Intent in = new Intent(LoginActivity.this,
							MainActivity.class);
					in.putExtra("login", "success");
					startActivity(in);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showMsgFail();
			}

		}
	}

	public class QQLoginTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return HttpData.loginQQ(params[0], params[1]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("", "授权成功，正在登录...");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (result == null) {
				showMsg("请求失败！");
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.optString("state");
				String msg = jsonObject.optString("msg");
				if (!status.equals("success")) {
					showMsgFail();
				} else {
					// If parsing gives null, nothing is shown and the screen stays open; the
					// progress dialog is already gone.
					UserBean user = new UserBean().parseInfo(jsonObject
							.optString("object"));
					if (user != null) {
						// Marks the stored user as a third-party login before storing the parsed
						// user info.
						UserInfo.getInstance().setThirdLogin("1");
						UserInfo.getInstance().setLoginUserInfo(user);
						showMsg(msg);
						Intent in = new Intent(LoginActivity.this,
								MainActivity.class);
						in.putExtra("login", "success");
						startActivity(in);
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showMsgFail();
			}

		}
	}
}
