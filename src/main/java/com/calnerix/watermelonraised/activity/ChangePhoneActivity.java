/*
 * Lets the user enter a new phone number and returns it to the caller. Tapping send-code with a
 * number that SystemUtils.isMobile accepts starts a 60-second countdown. A Timer thread posts one
 * message per second, the handler lowers count on the main thread and relabels the button, and at
 * zero stopTimer re-enables the inputs. Confirm returns the field's text under "userPhone" with
 * RESULT_OK, whatever the code field holds.
 */
package com.calnerix.watermelonraised.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.utils.SystemUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改手机号界面
 */
public class ChangePhoneActivity extends BaseActivity {
	private Button btEnsure;// 确认按钮
	private EditText etNewPhone, etCode;// 手机号、验证码
	private TextView btSendCode;// 发送验证码button
	private String phone;
	private static final int UPDATE_TEXTVIEW = 0x63;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * The first tick comes one second after startTimer, then one tick follows every second.
	 */
	private static int delay = 1000; // 1s后启动任务
	private static int period = 1000; // 1s执行一次
	/**
	 * This screen's own count, changed only on the main thread. startTimer calls stopTimer first,
	 * which sets it to 60, so every countdown starts from 60.
	 */
	private int count = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		initTile(getString(R.string.title_change_phone));
		inititems();

	}

	@Override
	protected void onDestroy() {
		// A countdown still running ends with the screen.
		stopTimer();
		super.onDestroy();
	}

	private void inititems() {
		btSendCode = (TextView) findViewById(R.id.btSendCode);
		etNewPhone = (EditText) findViewById(R.id.etNewPhone);
		etCode = (EditText) findViewById(R.id.etCode);
		btEnsure = (Button) findViewById(R.id.btEnsure);
		btEnsure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends back the text of the new-phone field as it is at the moment of the tap.
				phone = etNewPhone.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("userPhone", phone);
				setResult(RESULT_OK, intent);
				finish();

			}
		});

		btSendCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SystemUtils.isMobile(etNewPhone.getText().toString())) {
					startTimer();
				} else {
					showToast("对不起请输入正确手机号");
				}

			}
		});
	}

	private void startTimer() {// 启动定时器
		// A cancelled Timer or TimerTask can't be scheduled again, so both are cleared here and
		// built anew below.
		stopTimer();
		// The number field and the button stay disabled for the whole countdown, so the number
		// can't change while it runs.
		etNewPhone.setEnabled(false);
		btSendCode.setEnabled(false);
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					// Runs on the timer thread: it only posts the tick, and the handler lowers count
					// on the main thread.
					Message message = Message.obtain(handler, UPDATE_TEXTVIEW);
					handler.sendMessage(message);

				}
			};
		}

		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, delay, period);
	}

	private void stopTimer() {// 停止定时器
		btSendCode.setEnabled(true);
		etNewPhone.setEnabled(true);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;

		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		this.count = 60;
		btSendCode.setText("获取验证码");
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TEXTVIEW:
				// With count at 60 the first tick shows 59s, and the sixtieth tick reaches 0 and
				// stops the timer.
				--count;
				updateTextView();
				break;
			}
		}
	};

	private void updateTextView() {
		if (count == 0) {
			stopTimer();
		} else if (count < 10) {
			// Below ten the number gets a leading zero, so 9 shows as 09s.
			btSendCode.setText("0" + count + "s" + "后重新发送");
		} else
			btSendCode.setText(count + "s" + "后可重新发送");
	}

}
