/*
 * Loads venues for a fixed city from the server, one page at a time, into a pull-to-refresh list.
 * Pull-to-refresh asks for page 1 again, and load-more asks for the next page. Each result is
 * handed to the adapter together with the refresh flag. The listener sets the shared mPage and
 * isClear before starting each task, and the task reads them when it runs and when it finishes.
 * Tapping a row opens SiteHomepageActivity with that row's houseId.
 */
package com.calnerix.watermelonraised.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.LiveHouseAdapter;
import com.calnerix.watermelonraised.bean.LiveHouseBean;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.view.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveHouseActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private XListView liveHouseList;
	private LiveHouseAdapter adapter;
	/**
	 * One-based page number. It is raised before a load-more and lowered again when that page
	 * fails or comes back empty.
	 */
	private int mPage = 1;
	private String houseCity;
	/**
	 * True only for a pull-to-refresh. It goes to adapter.setData with the rows and decides
	 * whether a failed page is rolled back.
	 */
	private boolean isClear = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_house);
		initView();
	}

	private void initView() {
		initTile("Live House");
		// Every request in this screen uses this city.
		houseCity = "南京";
		liveHouseList = (XListView) findViewById(R.id.live_list);
		adapter = new LiveHouseAdapter(this);
		liveHouseList.setAdapter(adapter);
		liveHouseList.setOnItemClickListener(this);
		liveHouseList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				mPage = 1;
				isClear = true;
				new GetLiveHousesTask().execute();
			}

			@Override
			public void onLoadMore() {
				mPage++;
				isClear = false;
				new GetLiveHousesTask().execute();
			}
		});
		// The first load runs with mPage 1 and isClear false. If it fails, mPage drops to 0, so
		// the next load-more asks for page 1 again.
		new GetLiveHousesTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapter.getCount() == 0) {
			return;
		}
		// List positions are one ahead of adapter indices. The header (position 0) and the footer
		// (the last position) are ignored, and position - 1 selects the adapter item.
		if (position == 0 || position == adapter.getCount() + 1) {
			return;
		}
		Intent in = new Intent(this, SiteHomepageActivity.class);
		in.putExtra("houseId", adapter.getItem(position - 1).getHouseId());
		startActivity(in);
	}

	public class GetLiveHousesTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// mPage is read when the background work starts, not when the task was created.
			return HttpData.liveHouses(String.valueOf(mPage), houseCity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both indicators are stopped, since the task does not track whether a refresh or a
			// load-more started it.
			liveHouseList.stopLoadMore();
			liveHouseList.stopRefresh();
			dismissProgressDialog();
			// Only a null response counts as a request failure here. A non-success state shows the
			// server "msg" instead. A load-more that brings no rows gives its page back, so the next
			// load-more asks for the same page again.
			if (result == null) {
				if (!isClear) mPage--;
				showMsg("请求失败！");
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.optString("state");
				String msg = jsonObject.optString("msg");
				if (!status.equals("success")) {
					if (!isClear) mPage--;
					showMsg(msg);
				} else {
					ArrayList<LiveHouseBean> list = new LiveHouseBean()
							.parseList(jsonObject.optString("object"));
					if (list == null || list.size() <= 0) {
						if (!isClear) mPage--;
						showMsg("没有更多！");
						return;
					}
					// Example: a refresh brings page 1 with isClear true; a later load-more brings
					// page 2 with isClear false.
					LiveHouseActivity.this.adapter.setData(list, isClear);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (!isClear) mPage--;
				showMsg("请求失败！");
			}

		}
	}
}
