/*
 * Collects a delivery address and sends it to the server. Name, phone and detail come from text
 * fields. Province and city are picked on wheel dialogs whose lists are fetched on each tap of
 * their label, and the city request needs the id stored in provinceIds while the provinces were
 * parsed, so a province must be confirmed first. Both dialogs share one layout and one click
 * handler, so isP tells sure and cancel which dialog is open, and the wheels update the current
 * names that sure copies into the labels. Save checks all five values, and a success reply returns
 * RESULT_OK and closes the screen.
 */
package com.calnerix.watermelonraised.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.wheel.widget.OnWheelChangedListener;
import com.calnerix.watermelonraised.wheel.widget.WheelView;
import com.calnerix.watermelonraised.wheel.widget.adapter.ArrayWheelAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressAddActivity extends BaseActivity implements
		OnWheelChangedListener {
	private TextView province_consignee, city_consignee;
	private EditText detail_address;
	private Button save_btn;
	private EditText phone_consignee, name_consignee;
	/**
	 * City names from the last city reply, replaced as a whole by each new reply; the city wheel
	 * and onChanged index into this array.
	 */
	protected String[] mCityDatas;
	protected String[] mProvinceDatas;
	/**
	 * Maps a province display name to the value of its "cityId" key, filled while provinces are
	 * parsed. A repeated name keeps the last id, and entries are added but never removed.
	 */
	private Map<String, String> provinceIds = new HashMap<String, String>();
	private WheelView provinceWV;
	private WheelView cityWV;
	/**
	 * Each dialog is built on first use and then reused.
	 */
	private Dialog pDialog;
	private Dialog cDialog;
	/**
	 * Set on the main thread in onClick just before AddressAddTask runs, and read by that task in
	 * the background.
	 */
	String name, phone, detailAddress, province, city;
	private String provinceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		initView();
	}

	void initView() {
		initTile("添加地址");
		province_consignee = (TextView) findViewById(R.id.province_consignee);
		city_consignee = (TextView) findViewById(R.id.city_consignee);
		save_btn = (Button) findViewById(R.id.save_btn);
		phone_consignee = (EditText) findViewById(R.id.phone_consignee);
		name_consignee = (EditText) findViewById(R.id.name_consignee);
		detail_address = (EditText) findViewById(R.id.detail_address);
		city_consignee.setOnClickListener(this);
		province_consignee.setOnClickListener(this);
		save_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.province_consignee:
			// Every tap asks the server for the provinces again; the dialog is shown once the
			// reply is parsed.
			new GetProvinceTask().execute();
			break;
		case R.id.city_consignee:
			// The city request needs the id of the province shown in its label (the one confirmed
			// with sure), looked up by its display name in provinceIds. Until a province has been
			// confirmed there is none, so the user is asked to pick a province first.
			provinceId = provinceIds.get(province_consignee.getText().toString());
			if (TextUtils.isEmpty(provinceId)) {
				showMsg("请先选择省份！");
			} else {
				new GetCityTask().execute();
			}
			break;
		case R.id.save_btn:
			// Checks run in the order name, phone, province, detail address, city; the first empty
			// one shows its message and nothing is sent.
			name = name_consignee.getText().toString();
			if (TextUtils.isEmpty(name)) {
				showMsg("请输入姓名");
				return;
			}
			phone = phone_consignee.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				showMsg("请输入联系电话");
				return;
			}
			
			province = province_consignee.getText().toString();
			if (TextUtils.isEmpty(province)) {
				showMsg("请选择省份");
				return;
			}
			
			
			detailAddress = detail_address.getText().toString();
			if (TextUtils.isEmpty(detailAddress)) {
				showMsg("请输入详细地址");
				return;
			}
			city = city_consignee.getText().toString();
			if (TextUtils.isEmpty(city)) {
				showMsg("请选择城市");
				return;
			}
			new AddressAddTask().execute();
			break;
		// Sure and cancel of both dialogs arrive here with the same ids, so isP, set by whichever
		// show method ran last, picks the dialog.
		case R.id.cancel:
			if (isP) {
				pDialog.dismiss();
			} else {
				cDialog.dismiss();
			}
			break;
		// Only sure writes the wheel's current name into the label; cancel leaves the earlier
		// choice in place.
		case R.id.sure:
			if (isP) {
				pDialog.dismiss();
				province_consignee.setText(mCurrentProviceName);
			} else {
				cDialog.dismiss();
				city_consignee.setText(mCurrentCityName);
			}
			break;
		default:
			break;
		}
	}

	private void showSelectedResult() {
		Toast.makeText(
				this,
				"选择的地址:" + mCurrentProviceName + "," + mCurrentCityName + ","
						+ mCurrentDistrictName, Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("InflateParams")
	void showPDialog() {
		isP = true;
		if (pDialog == null) {
			pDialog = new Dialog(this, R.style.dialog_no_bg);
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_address, null);
			provinceWV = (WheelView) view.findViewById(R.id.address);
			provinceWV.addChangingListener(this);
			view.findViewById(R.id.sure).setOnClickListener(this);
			view.findViewById(R.id.cancel).setOnClickListener(this);
			// Only the first build sets the adapter and the starting name; later calls just show
			// the same dialog again.
			provinceWV.setViewAdapter(new ArrayWheelAdapter<String>(this,
					mProvinceDatas));
			// The wheel opens on its first item: sure without a turn takes that one.
			if (mProvinceDatas.length > 0) {
				mCurrentProviceName = mProvinceDatas[0];
			}
			pDialog.setCanceledOnTouchOutside(true);
			pDialog.setContentView(view);
			Window win = pDialog.getWindow();
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			win.setAttributes(lp);
		}
		pDialog.show();
	}

	/**
	 * True while the province dialog is the one last opened, false after the city dialog has been
	 * opened.
	 */
	private boolean isP = true;

	@SuppressLint("InflateParams")
	void showCDialog() {
		isP = false;
		// Built once like the province dialog; the wheel is given the cities of the province just
		// chosen each time, and opens on the first of them.
		if (cDialog == null) {
			cDialog = new Dialog(this, R.style.dialog_no_bg);
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_address, null);
			cityWV = (WheelView) view.findViewById(R.id.address);
			view.findViewById(R.id.sure).setOnClickListener(this);
			view.findViewById(R.id.cancel).setOnClickListener(this);
			cityWV.addChangingListener(this);
			cDialog.setCanceledOnTouchOutside(true);
			cDialog.setContentView(view);
			Window win = cDialog.getWindow();
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			win.setAttributes(lp);
		}
		cityWV.setViewAdapter(new ArrayWheelAdapter<String>(this, mCityDatas));
		if (mCityDatas.length > 0) {
			mCurrentCityName = mCityDatas[0];
		}
		cDialog.show();
	}

	/**
	 * Both wheels report to this one listener, so the wheel is matched by identity and its current
	 * item indexes the array it shows; item 2 on the city wheel, for example, sets the third city
	 * name.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == provinceWV) {
			int position = provinceWV.getCurrentItem();
			mCurrentProviceName = mProvinceDatas[position];
		}
		if (wheel == cityWV) {
			int position = cityWV.getCurrentItem();
			mCurrentCityName = mCityDatas[position];
		}
	}

	/**
	 * Sends the address; a reply whose state is "success" hands RESULT_OK to the caller and closes
	 * the screen.
	 */
	public class AddressAddTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Sends the text of the labels that were checked in onClick, the names confirmed
			// with sure, not the wheels' state after a cancelled dialog.
			return HttpData.addAddress(name, phone, province,
					city, detailAddress);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("", "正在加载...");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			// A null result is shown as a failed request. A reply that is not JSON, or whose state
			// is anything but "success" (optString gives "" when the key is missing), shows the
			// failure message and keeps the screen open.
			if (result == null) {
				showMsg("请求失败！");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("state");
					String msg = jsonObject.optString("msg");
					if (!status.equals("success")) {
						showMsgFail();
					} else {
						setResult(RESULT_OK);
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showMsgFail();
				}
			}
		}
	}

	/**
	 * Fetches the cities of provinceId without a progress dialog and opens the city wheel on
	 * success.
	 */
	public class GetCityTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return HttpData.getCity(provinceId);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				showMsg("请求失败！");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("state");
					String msg = jsonObject.optString("msg");
					if (!status.equals("success")) {
						showMsgFail();
					} else {
						// getJSONArray throws JSONException if "object" is missing; the dialog is
						// then not shown and the failure message is.
						JSONArray array = jsonObject.getJSONArray("object");
						if (array != null || array.length() > 0) {
							// Three objects in the reply give three names; an object with no
							// "name" key gives "" at its slot.
							mCityDatas = new String[array.length()];
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.getJSONObject(i);
								if (o != null) {
									mCityDatas[i] = o.optString("name");
								}
							}
						}
						// The array is replaced before the dialog opens, so showCDialog hands the
						// fresh list to the wheel.
						showCDialog();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showMsgFail();
				}
			}
		}
	}

	/**
	 * Fetches all provinces, records each name and id, and opens the province wheel.
	 */
	public class GetProvinceTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return HttpData.getProvince();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				showMsg("请求失败！");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("state");
					String msg = jsonObject.optString("msg");
					if (!status.equals("success")) {
						showMsgFail();
					} else {
						JSONArray array = jsonObject.getJSONArray("object");
						if (array != null || array.length() > 0) {
							mProvinceDatas = new String[array.length()];
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.getJSONObject(i);
								if (o != null) {
									mProvinceDatas[i] = o.optString("name");
									// Keyed by display name, because the city click later reads
									// the name back from the label text.
									provinceIds
											.put(o.optString("name"), o.optString("cityId"));
								}
							}
						}
						showPDialog();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showMsgFail();
				}
			}
		}
	}
}
