/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh and load-more. Each path
 * that loads data (first open, refresh, load-more, and a RESULT_OK return from the detail screen)
 * first sets the shared fields isClear and mPage, then starts a GetOrderslTask. The task fetches
 * page mPage off the UI thread and, back on it, hands the parsed rows and isClear to the adapter.
 * On a failed load-more it steps mPage back. Tapping a row opens OrderDetailsActivity for result
 * with request code 999.
 */
package com.calnerix.watermelonraised.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.OrderAdapter;
import com.calnerix.watermelonraised.bean.OrderBean;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.model.UserInfo;
import com.calnerix.watermelonraised.view.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrdersActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private XListView order_lv;
	private OrderAdapter adapter;
	/**
	 * Page number sent to the server. It starts at 1, refresh and reloads reset it to 1, and
	 * load-more raises it by one before the request.
	 */
	private int mPage = 1;
	/**
	 * True for loads that start from page 1 and false for load-more. onPostExecute reads it to
	 * decide whether to roll mPage back, and passes it to the adapter with the rows.
	 */
	private boolean isClear = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);
		initView();
	}

	void initView() {
		initTile("我的订单");
		order_lv = (XListView) findViewById(R.id.orders_list);
		adapter = new OrderAdapter(this);
		order_lv.setOnItemClickListener(this);
		order_lv.setAdapter(adapter);

		order_lv.setPullRefreshEnable(true);
		order_lv.setPullLoadEnable(true);
		order_lv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				isClear = true;
				mPage = 1;
				new GetOrderslTask().execute();
			}

			@Override
			public void onLoadMore() {
				isClear = false;
				// The page number is bumped before the request; a load-more that brings no rows
				// gives it back, so the next try asks for the same page.
				mPage++;
				new GetOrderslTask().execute();
			}
		});
		new GetOrderslTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent in = new Intent(this, OrderDetailsActivity.class);
		// List positions run one ahead of adapter indexes, so position - 1 is used: tapping
		// position 3 reads adapter item 2. All four extras come from that same item.
		in.putExtra("dealId", adapter.getItem(position - 1).getDealId());
		in.putExtra("priceId", adapter.getItem(position - 1).getPriceId());
		in.putExtra("id", adapter.getItem(position - 1).getId());
		in.putExtra("state", adapter.getItem(position - 1).getOrderStatus());
		startActivityForResult(in, 999);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from this request code triggers a full reload from page 1, such as
		// after the detail screen cancels an order.
		if (requestCode == 999 && resultCode == RESULT_OK) {
			isClear = true;
			mPage = 1;
			new GetOrderslTask().execute();
		}
	}

	public class GetOrderslTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// mPage is read when the background work runs and sent as a decimal string, for
			// example "2".
			return HttpData.myOrder(UserInfo.getInstance().getUserId(), mPage+"");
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
			// Both indicators are stopped whichever gesture started the task, so neither stays
			// spinning after any outcome.
			order_lv.stopLoadMore();
			order_lv.stopRefresh();
			if (result == null) {
				// A null body counts as a failed request. On a load-more from page 2 to 3, mPage
				// returns to 2.
				if (!isClear) mPage--;
				showMsg("请求失败！");
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.optString("state");
				String msg = jsonObject.optString("msg");
				// optString yields "" when "state" is absent, so a missing key is treated like any
				// non-"success" value.
				if (!status.equals("success")) {
					if (!isClear) mPage--;
					showMsg("请求失败！");
				} else {
					String object = jsonObject.optString("object");
					ArrayList<OrderBean> list = new OrderBean().parseList(object);
					if (!isClear && list.isEmpty()) mPage--;
					adapter.setData(list,isClear);
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged, with no message shown. A load-more still gives
				// back its page number.
				e.printStackTrace();
				if (!isClear) mPage--;
			}
		}
	}

}
