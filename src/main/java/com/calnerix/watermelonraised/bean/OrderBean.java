/*
 * Builds order beans from server JSON. parseInfo reads one order object text, and parseList splits
 * an array text into element strings and feeds each back through parseInfo. All twelve fields are
 * stored as the strings optString returns, so absent keys become empty strings. The parsers create
 * new instances and leave the receiver untouched.
 */
package com.calnerix.watermelonraised.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderBean {
	private String id;
	private String userId;
	private String createTime;
	private String dealId;
	private String priceId;
	private String dealName;
	private String orderStatus;
	private String dealOntime;
	private String dealAddress;
	private String restTime;
	private String orderNumber;
	private String image;

	/**
	 * Null or empty text yields a bean with all fields null. Non-empty text that is not a JSON
	 * object throws JSONException.
	 */
	public OrderBean parseInfo(String json) throws JSONException{
		OrderBean orderBean=new OrderBean();
		if (!TextUtils.isEmpty(json)) {
			JSONObject jb=new JSONObject(json);
			orderBean.setDealId(jb.optString("dealId"));
			orderBean.setImage(jb.optString("image"));
			orderBean.setCreateTime(jb.optString("createTime"));
			orderBean.setDealAddress(jb.optString("dealAddress"));
			orderBean.setDealName(jb.optString("dealName"));
			orderBean.setDealOntime(jb.optString("dealOntime"));
			orderBean.setId(jb.optString("id"));
			orderBean.setOrderNumber(jb.optString("orderNumber"));
			orderBean.setOrderStatus(jb.optString("orderStatus"));
			orderBean.setPriceId(jb.optString("priceId"));
			orderBean.setRestTime(jb.optString("restTime"));
			orderBean.setUserId(jb.optString("userId"));
		}

		return orderBean;
	}
	/**
	 * Throws JSONException when the outer text is not an array. Each element is turned back into
	 * text with optString and reparsed. An object element works, while a non-object element such
	 * as 5 becomes "5" and makes parseInfo throw, which aborts the whole list. Elements whose text
	 * is empty are skipped.
	 */
	public ArrayList<OrderBean> parseList(String response) throws JSONException{
		ArrayList<OrderBean> list=new ArrayList<OrderBean>();
		JSONArray contentArray=new JSONArray(response);
		if (contentArray!=null) {
			for (int i=0;i<contentArray.length();i++) {
				String jstr=contentArray.optString(i);
				if (!TextUtils.isEmpty(jstr)) {
					// Because parseInfo runs once per element, each list item is an independent
					// new bean. The fresh OrderBean created here serves only as the receiver.
					OrderBean orderBean=new OrderBean().parseInfo(jstr);
					list.add(orderBean);
				}

			}

		}
		return list;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getDealId() {
		return dealId;
	}
	public void setDealId(String dealId) {
		this.dealId = dealId;
	}
	public String getPriceId() {
		return priceId;
	}
	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}
	public String getDealName() {
		return dealName;
	}
	public void setDealName(String dealName) {
		this.dealName = dealName;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getDealOntime() {
		return dealOntime;
	}
	public void setDealOntime(String dealOntime) {
		this.dealOntime = dealOntime;
	}
	public String getDealAddress() {
		return dealAddress;
	}
	public void setDealAddress(String dealAddress) {
		this.dealAddress = dealAddress;
	}
	public String getRestTime() {
		return restTime;
	}
	public void setRestTime(String restTime) {
		this.restTime = restTime;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}

}
