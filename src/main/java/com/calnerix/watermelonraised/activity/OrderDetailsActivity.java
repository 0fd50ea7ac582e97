/*
 * Shows one order and lets an unpaid order be paid or cancelled. The caller supplies the ids and a
 * "state" flag as extras: "false" shows the unpaid status and the button row, and any other value
 * shows the paid status and hides the row. GetOrderDetailTask fetches the order by dealId, priceId
 * and id, fills the views and stores the total. The pay button forwards that total with id to
 * ConfirmPayforActivity. CancelOrderTask cancels by id and, on success, returns RESULT_OK and
 * finishes. A lazily built full-screen dialog is closed by the back key before the key reaches the
 * activity.
 */
package com.calnerix.watermelonraised.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.app.App;
import com.calnerix.watermelonraised.bean.OrderDetailBean;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.http.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView projectName;
	private TextView projectTime;
	private TextView projectAddress;
	private ImageView projectPost;
	private TextView orderNumber;
	private TextView orderTime;
	private TextView orderState;
	private TextView orderContent;
	private TextView consignee;
	private TextView consigneeAddress;
	private TextView consigneePhone;
	private TextView total;
	private LinearLayout address_ly;
	private LinearLayout button_ly;
	private TextView postWay;
	private String dealId;
	private String priceId;
	private String id;
	/**
	 * Read from the "state" extra and compared with "false" in initView. The extra must be
	 * present, since the comparison is made on this value.
	 */
	private String stateOrder;
	/**
	 * Stays null until GetOrderDetailTask succeeds, so a pay tap before then forwards a null
	 * "total" extra.
	 */
	private String orderTotal;
	/**
	 * Built once by showDialog and reused on later calls. dispatchKeyEvent checks it so the back
	 * key closes it first.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
	}

	private void initView() {
		initTile("订单详情");
		dealId = getIntent().getStringExtra("dealId");
		priceId = getIntent().getStringExtra("priceId");
		id = getIntent().getStringExtra("id");
		stateOrder = getIntent().getStringExtra("state");
		findViewById(R.id.pay_order).setOnClickListener(this);
		findViewById(R.id.cancel_order).setOnClickListener(this);
		projectName = (TextView) findViewById(R.id.project_name);
		projectTime = (TextView) findViewById(R.id.project_time);
		projectAddress = (TextView) findViewById(R.id.project_address);
		projectPost = (ImageView) findViewById(R.id.project_post);
		orderNumber = (TextView) findViewById(R.id.order_number);
		orderTime = (TextView) findViewById(R.id.order_time);
		orderState = (TextView) findViewById(R.id.order_state);
		orderContent = (TextView) findViewById(R.id.order_content);
		consignee = (TextView) findViewById(R.id.consignee);
		consigneeAddress = (TextView) findViewById(R.id.address);
		consigneePhone = (TextView) findViewById(R.id.phone);
		total = (TextView) findViewById(R.id.order_total);
		address_ly = (LinearLayout) findViewById(R.id.address_ly);
		postWay = (TextView) findViewById(R.id.post_way);
		button_ly= (LinearLayout) findViewById(R.id.button_ly);
		// The literal is the receiver-side value checked. Every other string, including "true", is
		// treated as paid.
		if(stateOrder.equals("false")){
			orderState.setText("订单状态：未付款");
			button_ly.setVisibility(View.VISIBLE);
		}else{
			orderState.setText("订单状态： 已付款");
			button_ly.setVisibility(View.GONE);
		}
		new GetOrderDetailTask().execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cancel_order:
			new CancelOrderTask().execute();
			break;
		case R.id.pay_order:
			Intent in = new Intent(this, ConfirmPayforActivity.class);
			in.putExtra("orderId", id);
			in.putExtra("total", orderTotal);
			startActivity(in);
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is created only on the first call, then shown on every call. Both window
	 * dimensions are set to MATCH_PARENT so it fills the screen. The cancel button and a touch
	 * outside dismiss it.
	 */
	void showDialog() {
		if (dialog == null) {
			dialog = new Dialog(OrderDetailsActivity.this, R.style.dialog);
			View view = LayoutInflater.from(OrderDetailsActivity.this).inflate(
					R.layout.dialog_transport, null);
			Button delete = (Button) view.findViewById(R.id.delete);
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			view.findViewById(R.id.cancel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(view);
			Window win = dialog.getWindow();
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			win.setAttributes(lp);
		}
		dialog.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ifdis = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (KeyEvent.ACTION_UP == event.getAction() && dialog != null
					&& dialog.isShowing()) {
				dialog.dismiss();
			} else {
				ifdis = super.dispatchKeyEvent(event);
			}

			break;
		default:
			ifdis = super.dispatchKeyEvent(event);
			break;
		}
		return ifdis;
	}

	public class CancelOrderTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return HttpData.cancelOrder(id);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("", "正在取消...");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			// A null body is reported as a generic failure, without a server message.
			if (result == null) {
				showMsg("请求失败！");
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.optString("state");
				String msg = jsonObject.optString("msg");
				if (!status.equals("success")) {
					// Unlike the list screen, failures here show the server's own "msg" text.
					showMsg(msg);
				} else {
					showMsg("已取消！");
					// MyOrdersActivity started this screen for result with code 999 and reloads
					// from page 1 when it sees RESULT_OK.
					setResult(RESULT_OK);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public class GetOrderDetailTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return HttpData.OrderDetail(dealId, priceId, id);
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
				String status = jsonObject.optString("state");
				String msg = jsonObject.optString("msg");
				if (!status.equals("success")) {
					showMsg(msg);
				} else {
					String object = jsonObject.optString("object");
					OrderDetailBean bean = new OrderDetailBean().parse(object);
					projectName.setText(bean.getDealName());
					projectAddress.setText(bean.getDealAddress());
					projectTime.setText(bean.getDealOntime());
					ImageLoader.getInstance().displayImage(
							HttpUtils.getImageDownloadPath(bean.getDealImage()),
							projectPost,
							App.instance.avatarOptions);
					orderNumber.setText("订单编号："+bean.getOrderNumber());
					orderContent.setText("回报：" + bean.getDealReply());
					orderTime.setText("下单时间：" + bean.getCreateTime());
					// An empty or missing shipping method leaves postWay unset and the address
					// block untouched. "0" shows self-pickup, and any other value shows mailing
					// and makes address_ly visible with the consignee's details.
					if (!TextUtils.isEmpty(bean.getShippingMethod())) {
						if (bean.getShippingMethod().equals("0")) {
							postWay.setText("自取");
						} else {
							postWay.setText("邮寄");
							address_ly.setVisibility(View.VISIBLE);
							consignee.setText("姓名："+bean.getConsignee());
							// Province, city and street are joined with no separator.
							consigneeAddress.setText("地址："+bean.getProvince() + bean.getCity()
									+ bean.getAddress());
							consigneePhone.setText("电话" + bean.getMobile());
						}
					}
					// Kept so the pay button can forward exactly the amount displayed here.
					orderTotal = bean.getTotalPayment();
					total.setText("订单总价：¥" + orderTotal);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
