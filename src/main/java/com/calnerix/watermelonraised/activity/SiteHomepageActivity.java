/*
 * Shows one live house's details. onCreate reads the "houseId" extra into a field and starts
 * GetHouseDetailTask, whose background step fetches the server's reply text for that id. Back on
 * the main thread, the task closes the progress dialog and checks the reply in order: a null
 * reply, a state other than "success", then a missing or empty "object" array. It shows a message
 * and stops at the first check that fails; otherwise it hands the array to show, which fills the
 * text views and the picture.
 */
package com.calnerix.watermelonraised.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.app.App;
import com.calnerix.watermelonraised.bean.LiveHouseDetailBean;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.http.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One live house (extra "houseId"): its picture, name, capacity, address and phone.
 */
public class SiteHomepageActivity extends BaseActivity {
	private String houseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_site_homepage);
		initTile("场地主页");
		// Set before execute so that the background step, which reads this field on a worker
		// thread, sees it; a missing extra leaves it null.
		houseId = getIntent().getStringExtra("houseId");
		new GetHouseDetailTask().execute();
	}

	private void show(LiveHouseDetailBean house) {
		((TextView) findViewById(R.id.site_name)).setText(house.getHouseName());
		((TextView) findViewById(R.id.hold_num)).setText("可容纳 " + house.getHousePeople() + " 人");
		((TextView) findViewById(R.id.site_address)).setText(house.getHouseAddress());
		((TextView) findViewById(R.id.phone_num)).setText(house.getHousePhoneNumber());
		ImageLoader.getInstance().displayImage(
				HttpUtils.getImageDownloadPath(house.getHouseImageBack()),
				(ImageView) findViewById(R.id.site_backgound), App.options);
	}

	public class GetHouseDetailTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return HttpData.liveHousesDeatail(houseId);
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
			if (result == null) {
				showMsg("请求失败！");
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				// optString gives "" for a missing state, so a reply without one also counts as a
				// failure and shows its "msg".
				if (!"success".equals(jsonObject.optString("state"))) {
					showMsg(jsonObject.optString("msg"));
					return;
				}
				JSONArray houses = jsonObject.optJSONArray("object");
				if (houses == null || houses.length() == 0) {
					showMsg("没有这个场地！");
					return;
				}
				// The text of the whole array goes to parse, not a single element of it.
				show(new LiveHouseDetailBean().parse(houses.toString()));
			} catch (JSONException e) {
				showMsgFail();
			}
		}
	}
}
