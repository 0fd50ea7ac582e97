/*
 * Base screen that other activities extend for a title bar with a back button, navigation
 * shortcuts, toasts, a one-off dialog and a loading HUD. The HUD is built in onCreate and every
 * HUD helper uses it, so subclasses must call super.onCreate before any of them. The show helpers
 * first dismiss a HUD already on screen, so a new message replaces the old one rather than
 * stacking, and the back key closes a visible HUD before it can leave the screen.
 */
package com.calnerix.watermelonraised.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.svprogresshud.SVProgressHUD;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity implements View.OnClickListener {
	private TextView tvTitle;
	private ImageButton btBack;
	/*
	 * 菊花圈加载框
	 */
	private SVProgressHUD mSVProgressHUD;

	private Dialog dialog;
	protected ProgressDialog mProgressDialog;
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	/**
	 * 所有地区
	 */
	protected String[] mProvinceDatas;
	/**
	 * 当前省的名称
	 */
	protected String mCurrentProviceName;
	/**
	 * 当前市的名称
	 */
	protected String mCurrentCityName;
	/**
	 * 当前区的名称
	 */
	protected String mCurrentDistrictName = "";

	/**
	 * 当前地区的邮政编码
	 */
	protected String mCurrentZipCode = "";
	private final int UPDATE = 2;
	private Toast mToast;
	int count = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSVProgressHUD = new SVProgressHUD(this);
	}

	/**
	 * 
	 * @param title 标题内容
	 */
	public void initTile(String title) {
		// Looks up views in the current content view, so call this after setContentView with a
		// layout that has tvTitle and btBack.
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		btBack = (ImageButton) findViewById(R.id.btBack);
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	@Override
	public void onClick(View arg0) {

	}

	public void intent2Activity(Class c) {
		Intent intent = new Intent(BaseActivity.this, c);
		startActivity(intent);
	}

	/**
	 * 根据requestCode进行跳转
	 * 
	 * @param c
	 * @param requestCode
	 */
	public void startActivity4Result(Class c, int requestCode) {
		Intent intent = new Intent(BaseActivity.this, c);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 功能:Toast显示提示信息；
	 */
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 功能:弹出dialog对话框
	 */
	public void showDialog(View view, String title) {
		// Each call builds a new Dialog and keeps only the latest, so removeDialog dismisses only
		// the last one shown.
		dialog = new Dialog(this);
		dialog.setContentView(view);
		dialog.setTitle(title);
		dialog.show();
	}

	/**
	 * 功能:取消dialog
	 */
	public void removeDialog() {
		// dialog is set only by showDialog, so this must follow it.
		dialog.dismiss();
	}




	protected void showMsg(String msg) {
		if (mSVProgressHUD.isShowing()) {
			mSVProgressHUD.dismiss();
		}
		mSVProgressHUD.showInfoWithStatus(msg, SVProgressHUD.SVProgressHUDMaskType.None);
	}
	/**显示连接失败
	 */
	protected void showMsgFail() {
		if (mSVProgressHUD.isShowing()) {
			mSVProgressHUD.dismiss();
		}
		mSVProgressHUD.showInfoWithStatus(getResources().getString(R.string.fail), SVProgressHUD.SVProgressHUDMaskType.None);
	}
/**显示接口没有更多
 */
	protected void showNoMore() {
		if (mSVProgressHUD.isShowing()) {
			mSVProgressHUD.dismiss();
		}
		mSVProgressHUD.showInfoWithStatus("无更多！", SVProgressHUD.SVProgressHUDMaskType.None);
	}

	protected void showMsg(int resId) {

		// One Toast is reused, so quick calls update the text on screen instead of queueing
		// several toasts.
		if (mToast == null) {
			mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
		}

		mToast.show();
	}

	public void showWithStatus() {
		mSVProgressHUD.showWithStatus("加载中...");
	}

	public void showInfoWithStatus() {
		mSVProgressHUD.showInfoWithStatus(getResources().getString(R.string.fail), SVProgressHUD.SVProgressHUDMaskType.None);
	}

	public void showSuccessWithStatus() {
		mSVProgressHUD.showSuccessWithStatus("恭喜，提交成功！");
	}

	protected void showProgressDialog(String strTitle, String strMessage) {
		if (mSVProgressHUD.isShowing()) {
			mSVProgressHUD.dismiss();
		}
		// Dismissing first lets showWithStatus start a fresh loading HUD even if another message
		// was up.
		showWithStatus();
	}

	protected void dismissProgressDialog() {
		mSVProgressHUD.dismiss();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) with the HUD up is caught: it closes the HUD
		// and returns without calling the superclass, so the screen stays; otherwise the key goes
		// on to the normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && mSVProgressHUD.isShowing()) {
			mSVProgressHUD.dismiss();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
