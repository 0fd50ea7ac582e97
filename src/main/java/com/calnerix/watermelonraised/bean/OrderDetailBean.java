/*
 * Assembles the detail view of one order from a JSON object text. The deal image and reply come
 * from top-level keys, and the order, delivery and payment fields come from the first object in
 * its "orderInfo" array. parse creates and returns a new bean, and the accessors only store and
 * hand back those strings.
 */
package com.calnerix.watermelonraised.bean;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailBean {
	/**
	 * Filled from orderInfo[0], not from the top-level object, like every other field except
	 * dealImage and dealReply.
	 */
	private String dealName;
	/**
	 * Read from the top-level object, as is dealReply.
	 */
	private String dealImage;
	private String dealReply;
	private String dealAddress;
	private String dealOntime;
	private String orderNumber;
	/**
	 * The payment total is kept as the raw string from the JSON; no numeric parsing happens in
	 * this class.
	 */
	private String totalPayment;
	private String consignee;
	private String province;//省份
	private String city;
	private String address;
	private String mobile;
	private String createTime;
	private String shippingMethod;
	
	/**
	 * Null or empty text returns a bean with all fields null, and other text that is not a JSON
	 * object throws JSONException. For {"dealImage":"a","orderInfo":[{"city":"X"}]} the result has
	 * dealImage "a", dealReply "" and city "X", and the other orderInfo fields are empty strings.
	 */
	public OrderDetailBean parse(String json) throws JSONException{
		OrderDetailBean orderDetailBean=new OrderDetailBean();
		if (!TextUtils.isEmpty(json)) {
			JSONObject jb=new JSONObject(json);
			// These two reads happen before orderInfo is fetched. If that fetch throws, the partly
			// filled bean is lost, because nothing is returned.
			orderDetailBean.setDealImage(jb.optString("dealImage"));
			orderDetailBean.setDealReply(jb.optString("dealReply"));
			
			// getJSONArray throws JSONException when "orderInfo" is missing or is not an array.
			JSONArray ja=jb.getJSONArray("orderInfo");
			// When the array is empty, the order fields stay null while the deal image and reply
			// are still set. A first element that is not an object throws JSONException.
			if (ja.length()>0) {
				// Only index 0 is read, so any further orderInfo entries are ignored.
				JSONObject job=ja.getJSONObject(0);
				orderDetailBean.setDealName(job.optString("dealName"));
				orderDetailBean.setAddress(job.optString("address"));
				orderDetailBean.setCity(job.optString("city"));
				orderDetailBean.setConsignee(job.optString("consignee"));
				orderDetailBean.setProvince(job.optString("province"));
				orderDetailBean.setCreateTime(job.optString("createTime"));
				orderDetailBean.setDealAddress(job.optString("dealAddress"));
				orderDetailBean.setDealOntime(job.optString("dealOntime"));
				orderDetailBean.setMobile(job.optString("mobile"));
				orderDetailBean.setOrderNumber(job.optString("orderNumber"));
				orderDetailBean.setShippingMethod(job.optString("shippingMethod"));
				orderDetailBean.setTotalPayment(job.optString("totalPayment"));
			}
			
		}
		return orderDetailBean;
	}
	public String getDealName() {
		return dealName;
	}
	public void setDealName(String dealName) {
		this.dealName = dealName;
	}
	public String getDealImage() {
		return dealImage;
	}
	public void setDealImage(String dealImage) {
		this.dealImage = dealImage;
	}
	public String getDealReply() {
		return dealReply;
	}
	public void setDealReply(String dealReply) {
		this.dealReply = dealReply;
	}
	public String getDealAddress() {
		return dealAddress;
	}
	public void setDealAddress(String dealAddress) {
		this.dealAddress = dealAddress;
	}
	public String getDealOntime() {
		return dealOntime;
	}
	public void setDealOntime(String dealOntime) {
		this.dealOntime = dealOntime;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public String getTotalPayment() {
		return totalPayment;
	}
	public void setTotalPayment(String totalPayment) {
		this.totalPayment = totalPayment;
	}
	public String getConsignee() {
		return consignee;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getShippingMethod() {
		return shippingMethod;
	}
	public void setShippingMethod(String shippingMethod) {
		this.shippingMethod = shippingMethod;
	}

}
