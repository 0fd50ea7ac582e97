/*
 * Shows the order summary for one support tier of a project and submits the order. The project,
 * the tier and the quantity arrive as intent extras, and initView fills the views, computes the
 * total and starts GetOrderTask, which prefills the consignee from the server's first saved
 * address. Picking an address in AddressManagerActivity (request 9999) overwrites those same
 * fields, so whichever of the two finishes last wins. The confirm button runs NewOrderTask, which
 * sends the shared address fields, the total and the delivery mode, then opens
 * ConfirmPayforActivity with the new order id and the total.
 */
package com.calnerix.watermelonraised.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.app.App;
import com.calnerix.watermelonraised.bean.AddressBean;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.bean.SupportBean;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.http.HttpUtils;
import com.calnerix.watermelonraised.model.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity{
	private TextView support,consignee,consignee_phone,consignee_address,name,time,address,order_total;
	private ImageView next,post;
	private SupportBean supportBean;
	private ProjectBean projectBean;
	/**
	 * Consignee fields shared by GetOrderTask, onActivityResult and NewOrderTask; they stay null
	 * until one of the first two fills them, and NewOrderTask sends them as they stand.
	 */
	private String num,city,province,phone,consigneeName,address_text;
	private RadioGroup rg;
	/**
	 * Unit price times quantity, computed once in initView and reused both for the order request
	 * and for the payment screen.
	 */
	private float total;
	private String express="1";//配送方式，1是邮寄，0是自取
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confiem_order);
		initView();
	}
	private void initView() {
		initTile("确认订单");
		// All three extras must be present, since projectBean and supportBean are dereferenced
		// below without checks.
		supportBean=(SupportBean) getIntent().getSerializableExtra("supportBean");
		projectBean=(ProjectBean) getIntent().getSerializableExtra("projectBean");
		num=getIntent().getStringExtra("num");
		findViewById(R.id.confirm_order).setOnClickListener(this);
		rg=(RadioGroup) findViewById(R.id.rg);
		// Checking post here matches the initial express value of 1, so the radio state and the
		// mode that gets sent agree before any click.
		rg.check(R.id.post);//默认是邮寄
		findViewById(R.id.takeself).setOnClickListener(this);
		findViewById(R.id.post).setOnClickListener(this);
		name=(TextView) findViewById(R.id.project_name);
		time=(TextView) findViewById(R.id.project_time);
		address=(TextView) findViewById(R.id.project_address);
		post=(ImageView) findViewById(R.id.project_post);
		name.setText(projectBean.getName());
		time.setText(projectBean.getStartTime());
		address.setText(projectBean.getAddress());
		ImageLoader.getInstance().displayImage(HttpUtils.getImageDownloadPath(projectBean.getDealImage()), post,App.instance.avatarOptions);
		support=(TextView) findViewById(R.id.support);
		support.setText(supportBean.getDealGift()+num+"张");
		consignee=(TextView) findViewById(R.id.username);
		consignee_phone=(TextView) findViewById(R.id.user_phone);
		consignee_address=(TextView) findViewById(R.id.user_address);
		next=(ImageView) findViewById(R.id.next);
		order_total=(TextView) findViewById(R.id.order_total);
		next.setOnClickListener(this);
		// Both strings are parsed as floats, so a non-numeric price or quantity throws
		// NumberFormatException here; for example price "25.5" and num "2" give 51.0, which
		// becomes the total text.
		total=Float.valueOf(supportBean.getDealPrice())*Float.valueOf(num);
		order_total.setText("订单总价："+total);
		// Started last so that every view it writes to is already bound.
		new GetOrderTask().execute();
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Each delivery option updates both the radio group and express, the value that
		// NewOrderTask sends.
		case R.id.takeself:
			rg.check(R.id.takeself);
			express="0";
			break;
		case R.id.post:
			rg.check(R.id.post);
			express="1";
			break;
		case R.id.next:
			// The choose flag asks the address screen to return a selection; 9999 is the request
			// code that onActivityResult matches on.
			Intent in=new Intent(this,AddressManagerActivity.class);
			in.putExtra("choose", true);
			startActivityForResult(in, 9999);
			break;
		case R.id.confirm_order:
			new NewOrderTask().execute();
			break;
		default:
			break;
		
		}
	}
	/**获取地址*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 9999 is handled, and data is read without a null check, so
		// such a result must carry the address extra.
		if(resultCode==Activity.RESULT_OK&&requestCode==9999){
			AddressBean bean=(AddressBean) data.getSerializableExtra("address");
			consignee.setText(bean.getConsignee());
			consignee_address.setText(bean.getProvince()+bean.getCity()+bean.getAddress());
			consignee_phone.setText(bean.getMobile());
			// The parts are kept separately because NewOrderTask sends province, city and street
			// as distinct values, while the label shows them joined.
			address_text=bean.getAddress();
			consigneeName=bean.getConsignee();
			province=bean.getProvince();
			phone=bean.getMobile();
			city=bean.getCity();
		}
	}
	
	/**
	 * Loads the pre-submit data for this project, user and tier; on success it prefills the
	 * consignee from the first entry of dealConsignee and leaves the fields untouched when that
	 * array is empty.
	 */
	public class GetOrderTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			return HttpData.beforeSubmit(projectBean.getDealId(), UserInfo.getInstance().getUserId(), supportBean.getPriceId());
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
					// Any state other than success, including a missing key (optString then gives
					// an empty string), shows the generic failure message.
					if(status.equals("success")){
						JSONObject dataObject=jsonObject.optJSONObject("object");
						JSONArray consigneeArray=dataObject.optJSONArray("dealConsignee");
						if(consigneeArray.length()>0){
							JSONObject object=consigneeArray.optJSONObject(0);
							consigneeName=object.optString("consignee");
							province=object.optString("province");
							city=object.optString("city");
							address_text=object.optString("address");
							phone=object.optString("mobile");
							consignee.setText(consigneeName);
							consignee_address.setText(province+city+address_text);
							consignee_phone.setText(phone);
						}
					}else {
						showMsgFail();
					}
				} catch (JSONException e) {
					// A malformed response is only logged here, with no message to the user.
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Creates the order from the project, the shared consignee fields, the total as a string and
	 * express; on success the server's object string is taken as the order id.
	 */
	public class NewOrderTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			return HttpData.newOrder(projectBean.getDealId(), projectBean.getName(), province, city, consigneeName, total+"", "0", address_text, phone,projectBean.getStartTime(), projectBean.getAddress(), express, supportBean.getPriceId());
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
					if(status.equals("success")){
						String object=jsonObject.optString("object");
						Intent in=new Intent(ConfirmOrderActivity.this,ConfirmPayforActivity.class);
						// The total goes on as text, so 51.0 becomes "51.0", and the payment
						// screen shows it unchanged.
						in.putExtra("total", total+"");
						in.putExtra("orderId", object);
						startActivity(in);
					}else {
						showMsgFail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Unlike GetOrderTask, a parse error here also tells the user that the request
					// failed.
					showMsgFail();
				}
			}
		}
	}
	
}
