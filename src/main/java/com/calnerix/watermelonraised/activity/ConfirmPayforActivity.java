/*
 * Shows the amount of an order created earlier and starts a WeChat payment for it. The orderId and
 * the total arrive as intent extras, and the WeChat API object is created and registered in
 * onCreate before any click can use it. Confirming runs WXPayTask, which asks the server for
 * signed prepay parameters and hands them to WXPay, which builds a PayReq and sends it through
 * api.
 */
package com.calnerix.watermelonraised.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.http.HttpData;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPayforActivity extends BaseActivity {
	private TextView price;
	private Button confirm;
	private RelativeLayout alipay_rl,wechat_rl;
	private ImageView alipay,wechat;
	/**
	 * True after the Alipay row is clicked; false after the WeChat row is clicked or before any
	 * click.
	 */
	private Boolean check=false;
	String orderId,total;
	private IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmpayfor);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		initView();
	}
	private void initView() {
		initTile("确认支付");
		orderId=getIntent().getStringExtra("orderId");
		total=getIntent().getStringExtra("total");
		price=(TextView) findViewById(R.id.price);
		alipay=(ImageView) findViewById(R.id.alipay);
		wechat=(ImageView) findViewById(R.id.wechat);
		alipay_rl=(RelativeLayout) findViewById(R.id.alipay_rl);
		wechat_rl=(RelativeLayout) findViewById(R.id.wechat_rl);
		price.setText("¥"+total);
		alipay_rl.setOnClickListener(this);
		wechat_rl.setOnClickListener(this);
		findViewById(R.id.confirm_bn).setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.alipay_rl:
			check=true;
			// The two rows act as a pair: each click sets its own indicator to the selected image
			// and the other indicator to the unselected one.
			alipay.setBackgroundResource(R.drawable.yixuan_payfor);
			wechat.setBackgroundResource(R.drawable.daixuan);
			break;
        case R.id.wechat_rl:
        	check=false;
        	wechat.setBackgroundResource(R.drawable.yixuan_payfor);
        	alipay.setBackgroundResource(R.drawable.daixuan);
			break;
        case R.id.confirm_bn:
        	// Runs the WeChat request only when check is false; with the Alipay row selected,
        	// confirm starts nothing here.
        	if(!check)
        	new WXPayTask().execute();
			break;
		default:
			break;
		
		}
	}
	  public class WXPayTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			return HttpData.WXPay(orderId);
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
			if(result==null)
				showMsg("请求失败！");
			else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status=jsonObject.optString("state");
					String msg=jsonObject.optString("msg");
					// On failure the server's own msg text is shown rather than a generic message.
					if(status.equals("success")){
						JSONObject object=jsonObject.optJSONObject("object");
						WXPay(object);
					}else {
						showMsg(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copies the server-signed fields from the response's object into the request; the package key
	 * goes to packageValue because package is a Java keyword.
	 */
	void WXPay(JSONObject json) throws JSONException{
		PayReq req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = "YOUR_WECHAT_PARTNER_ID";
		req.prepayId = json.optString("prepayId");
		req.nonceStr = json.optString("nonceStr");
		req.timeStamp = json.optString("timeStamp");
		req.packageValue = json.optString("package");
		req.sign = json.optString("paySign");
		req.extData = "app data";
		api.sendReq(req);
	}
}
