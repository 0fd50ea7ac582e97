/*
 * Registration screen. The code button asks the server for a verification code for the entered
 * phone and starts a 60-second countdown that disables the button. The register button checks that
 * all four fields are filled and submits them. A Timer thread posts UPDATE messages once a second;
 * the main-thread handler decrements count, shows the remaining seconds and re-enables the button
 * at zero. On successful registration, the server message is shown, LoginActivity opens and this
 * screen finishes.
 */
package com.calnerix.watermelonraised.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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

/**
 * 
 *注册页面
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity {
    EditText phone,code,pwd,nickname;
    Button getcode,register;
    /**
     * These are copied from the inputs on each click; RegisterTask reads them later from its
     * background thread.
     */
    String login,phoneS,codeS,nicknameS,passwordS;
   //更新验证码时间
   private final int UPDATE=60;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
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
		initTile("注册");
		login=getIntent().getStringExtra("login");
		
		phone=(EditText)findViewById(R.id.register_phone);
		code=(EditText)findViewById(R.id.register_code);
		pwd=(EditText)findViewById(R.id.register_pwd);
		nickname=(EditText)findViewById(R.id.register_nickname);
		
		getcode=(Button)findViewById(R.id.code_bn);
		register=(Button)findViewById(R.id.register_bn);
		
		getcode.setOnClickListener(this);
		register.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 获取验证码
		case R.id.code_bn:
			
			phoneS=phone.getText().toString();
			if(TextUtils.isEmpty(phoneS)){
				showMsg("请输入手机号码!");
			}else{
				//获取验证码
				GetCodeTask getCodeTask=new GetCodeTask();
				// The countdown starts at once, whatever the outcome of the code request.
				getCodeTask.execute(phoneS);
			
				
				//实现60秒验证码更新
				getcode.setClickable(false);//设置不能被点击
				count=60;
				 // Kept in mTimer so onDestroy can cancel it; the first tick runs with no delay
				 // and then once every 1000 ms.
				 final Timer timer = mTimer = new Timer();  
		           timer.schedule(new TimerTask() {  
		  
		                @Override  
		                public void run() {  
		                	 // The timer thread only posts messages and stops itself at zero. Text and
		                	 // button changes and the count decrement happen on the main thread in the
		                	 // handler.
		                	 if(count>=0){
		                         //发送消息
		                         handler.sendEmptyMessage(UPDATE);
		                     }
		                	if(count==0){
		                		timer.cancel();  
		                	}
		                }  
		  
		            }, 0,1000);  
			}
			
			break;
			//注册事件
		case R.id.register_bn: 
			
			phoneS=phone.getText().toString();
			codeS=code.getText().toString();
			nicknameS=nickname.getText().toString();
			passwordS=pwd.getText().toString();
			// Fields are checked in the order phone, code, nickname, password, and each empty one
			// gives the same prompt.
			if(TextUtils.isEmpty(phoneS)){
				showMsg("请输入！");
			}else if(TextUtils.isEmpty(codeS)){
				showMsg("请输入！");
			}else if(TextUtils.isEmpty(nicknameS)){
				showMsg("请输入！");
			}else if(TextUtils.isEmpty(passwordS)){
				showMsg("请输入！");
			}else{
				RegisterTask registerTask=new RegisterTask();
				registerTask.execute();
			}
			
			break;

		default:
			break;
		}
		
	}	
		 /**
		  * Written on the main thread by the handler and read on the timer thread.
		  */
		 private volatile int count;  
		 private Timer mTimer;
		 /**
		  * Created while the activity is constructed, so its messages are handled on the main
		  * thread.
		  */
		 Handler handler=new Handler(){
 			@Override
 			public void handleMessage(Message msg) {
 				switch (msg.what) {
				case UPDATE:
					// Starting from 60, the first message shows "60秒" and leaves 59. The message
					// that finds count at 1 shows "1秒" and leaves 0, and the next one resets the
					// text and makes the button clickable again.
					if(count>=1){
	                	 getcode.setText(String.valueOf(count--)+"秒");  
	                	}else{
	                		getcode.setText("发送验证码");
	                		getcode.setClickable(true);
					}
					break;

				default:
					break;
				}
 			};
 		};   
		
	
	
	//获取验证码
	public class GetCodeTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the phone number passed to execute.
			return HttpData.getCode(params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty body or an empty state counts as failure. "success" shows nothing, and any
			// other state shows the server's msg.
			if (TextUtils.isEmpty(result)) {
				showMsg("获取验证码失败!");
			}else{
				try {
					JSONObject jsonObject=new JSONObject(result);
					String status=jsonObject.optString("state");
					if(TextUtils.isEmpty(status)){
						showMsg("获取验证码失败!");
					}else{
						String msg=jsonObject.optString("msg");
						if (status.equals("success")) {
						}else{
							showMsg(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showMsg("获取验证码失败!");
				}
				
			}
			
		}
		
	}
	//注册
	public class RegisterTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Sends the field values captured at the time of the click.
			return HttpData.register(phoneS, codeS, passwordS, nicknameS);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				showMsg("请求失败！");
			} else {
				try {
					JSONObject jsonObject=new JSONObject(result);
					String status=jsonObject.optString("state");
					if(TextUtils.isEmpty(status)){
						showMsg("注册失败！");
					}else{
						String msg=jsonObject.optString("msg");
						// On success, the server message is shown, login opens and registration
						// finishes.
						if (status.equals("success")) {
							showMsg(msg);
						startActivity(new Intent(RegisterActivity.this,LoginActivity.class));
						finish();
						}else{
							showMsg(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showMsg("注册失败！");
				}
			}

		}

	}
	

}
