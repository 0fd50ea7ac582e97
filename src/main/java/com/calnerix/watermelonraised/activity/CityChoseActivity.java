/*
 * Shows cities in a paged list. The first page loads on creation. Pull-to-refresh reloads page 1
 * and passes isClear as true to the adapter, and load-more asks for the next page. Each reply
 * stops both list spinners before it is read.
 */
package com.calnerix.watermelonraised.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.CityAdapter;
import com.calnerix.watermelonraised.bean.CityBean;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.view.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CityChoseActivity extends BaseActivity {
	XListView city_list;
	CityAdapter adapter;
	/**
	 * The page counter starts at 1. It is raised before the request, and a load-more that brings
	 * no rows gives it back.
	 */
	private int mPage = 1;
	/**
	 * True only for a refresh. It is passed to the adapter with each page and decides whether a
	 * failure rolls mPage back.
	 */
	private boolean isClear = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_choose);
		initView();
	}

	void initView() {
		initTile("城市选择");
		city_list = (XListView) findViewById(R.id.city_list);
		adapter = new CityAdapter(this);
		city_list.setAdapter(adapter);
		city_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				isClear = true;
				mPage = 1;
				new GetSomeCityTask().execute();
			}

			@Override
			public void onLoadMore() {
				isClear = false;
				mPage++;
				new GetSomeCityTask().execute();
			}
		});
		new GetSomeCityTask().execute();
	}

	public class GetSomeCityTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return HttpData.getSomeCity(mPage + "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			city_list.stopLoadMore();
			city_list.stopRefresh();
			if (result == null) {
				// Only a load-more gives its page back: on page 3 a failed load-more returns mPage
				// to 2, so the next try asks for page 3 again. The first load also runs with
				// isClear false, so if it fails mPage is left at 0 and the next load-more asks for
				// page 1.
				if (!isClear) mPage--;
				showMsg("访问失败！");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("state");
					String msg = jsonObject.optString("msg");
					if (!status.equals("success")) {
						if (!isClear) mPage--;
						showMsgFail();
					} else {
						String object = jsonObject.optString("object");
						ArrayList<CityBean> list = new CityBean()
								.parseList(object);
						if (list != null && list.size() > 0) {
							adapter.setData(list, isClear);
						} else {
							if (!isClear) mPage--;
							showMsg("没有更多数据！");
						}
					}
				} catch (JSONException e) {
					// A reply that is not JSON rolls the page back like the other failures, but
					// shows no message.
					e.printStackTrace();
					if (!isClear) mPage--;
				}
			}
		}
	}
}
