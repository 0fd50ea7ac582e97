/*
 * Reads the original, new and repeated passwords and compares only the new one against the
 * repeated one. A mismatch shows the error and keeps the screen open. A match passes the original
 * to changePwd, which sets RESULT_OK and closes the screen.
 */
package com.calnerix.watermelonraised.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.common.BaseActivity;

public class ChangePwdActivity extends BaseActivity {
	private Button btEnsure;// 确认按钮
	private EditText etNewPwd, etRepeatPwd, etOriginalPwd;// 新密码、重复密码、原始密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		initTile(getString(R.string.title_change_pwd));
		inititem();

	}

	private void inititem() {
		etNewPwd = (EditText) findViewById(R.id.etNewPwd);
		etOriginalPwd = (EditText) findViewById(R.id.etOriginPwd);
		etRepeatPwd = (EditText) findViewById(R.id.etRepeatPwd);
		btEnsure = (Button) findViewById(R.id.btEnsure);
		btEnsure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				check2changePwd();

			}
		});
	}

	private void check2changePwd() {
		String originPwd = etOriginalPwd.getText().toString();
		String newPwd = etNewPwd.getText().toString();
		String repeatPwd = etRepeatPwd.getText().toString();
		// Empty fields compare equal, so two blank entries pass this check.
		if (!newPwd.equals(repeatPwd)) {
			showToast(getString(R.string.error_repeat_pwd));
			return;
		}
		
		changePwd(originPwd);
	}

	private void changePwd(String originPwd) {
		setResult(RESULT_OK);
		finish();
	}

}
