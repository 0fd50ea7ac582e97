/*
 * Lists the support tiers of one project. onCreate reads "dealId" and builds a SupportAdapter over
 * the "projectBean" extra, attaches it to the list and starts GetSupportTask. The task fetches the
 * tiers for dealId off the main thread. Back on the main thread it closes the progress dialog and
 * stops with a message on a null reply, a state other than "success", or an empty parsed list;
 * otherwise it hands the tiers to adapter.refreshUi.
 */
package com.calnerix.watermelonraised.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.SupportAdapter;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.bean.SupportBean;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.http.HttpData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The support tiers of one project (extras "dealId" and "projectBean"); a tier's support button
 * goes on to ConfirmOrderActivity through SupportAdapter.
 */
public class SupportActivity extends BaseActivity {
	private SupportAdapter adapter;
	private String dealId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);
		initTile("选择回报");
		// Set before execute so that doInBackground, running on a worker thread, reads the id.
		dealId = getIntent().getStringExtra("dealId");
		adapter = new SupportAdapter(this,
				(ProjectBean) getIntent().getSerializableExtra("projectBean"));
		((ListView) findViewById(R.id.support_xlistview)).setAdapter(adapter);
		new GetSupportTask().execute();
	}

	public class GetSupportTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return HttpData.priceChoose(dealId);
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
				if (!"success".equals(jsonObject.optString("state"))) {
					showMsg(jsonObject.optString("msg"));
					return;
				}
				ArrayList<SupportBean> list = new SupportBean()
						.parseList(jsonObject.optString("object"));
				if (list.isEmpty()) {
					showMsg("暂无回报！");
					return;
				}
				adapter.refreshUi(list, true);
			} catch (JSONException e) {
				// Reached when the reply is not a JSON object, or when SupportBean.parseList
				// throws on the "object" text.
				showMsgFail();
			}
		}
	}
}
