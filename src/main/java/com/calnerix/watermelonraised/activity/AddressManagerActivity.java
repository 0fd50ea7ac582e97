/*
 * Lists the current user's addresses, fetched once when the screen is built, and opens the add
 * screen from its button. When the screen is started with the "choose" extra set, the adapter is
 * told so and calls back onChoosed, which returns the picked address to the caller and closes the
 * screen.
 */
package com.calnerix.watermelonraised.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.AddressAdapter;
import com.calnerix.watermelonraised.bean.AddressBean;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.custominterface.OnAddressChoosedListener;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.model.UserInfo;
import com.calnerix.watermelonraised.view.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagerActivity extends BaseActivity implements OnAddressChoosedListener{
	private XListView address_lv;
	private boolean choose;
	private AddressAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manager);
		initView();
	}
	
	private void initView() {
		initTile("地址管理");
		address_lv = (XListView) findViewById(R.id.address_list);
		// Defaults to false when the extra is absent. It is passed to the adapter together with
		// this screen as its listener.
		choose = getIntent().getBooleanExtra("choose", false);
		adapter = new AddressAdapter(this, choose,this);
		address_lv.setAdapter(adapter);
		// Pull-to-refresh and load-more are off, so the list holds only what GetAddressTask
		// delivered.
		address_lv.setPullRefreshEnable(false);
		address_lv.setPullLoadEnable(false);
		findViewById(R.id.add_new_btn).setOnClickListener(this);
		new GetAddressTask().execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_new_btn:
			// Started with startActivity, so no result comes back to this screen.
			startActivity(new Intent(this,AddressAddActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onChoosed(AddressBean address) {
		Intent in=new Intent();
		// The address travels as an extra under "address", so AddressBean must be a type an Intent
		// can carry.
		in.putExtra("address",address);
		setResult(RESULT_OK,in);
		finish();
	}
	
	class GetAddressTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return HttpData.displayAddress(UserInfo.getInstance().getUserId());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("","正在加载...");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (result == null) {
				showMsg("请求失败！");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("state");
					String msg = jsonObject.optString("msg");
					// Any state other than "success" shows the failure message. Otherwise the
					// "object" field is parsed into beans and given to the adapter along with
					// true.
					if (!status.equals("success")) {
						showMsgFail();
					} else {
						ArrayList<AddressBean> list=new AddressBean().parseList(jsonObject.optString("object"));
						adapter.setData(list, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showMsgFail();
				}
			}
		}
	}
}
