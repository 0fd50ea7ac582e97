/*
 * Parses a JSON array text into a list of serializable support beans, one for each object element,
 * storing the eight fields as strings. parseList builds new beans rather than filling the
 * receiver, and absent keys become empty strings. The accessors only store and return those
 * values.
 */
package com.calnerix.watermelonraised.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportBean implements Serializable{
	/**
	 * Version id used by Java serialization; changing it stops earlier serialized beans from being
	 * read back.
	 */
	private static final long serialVersionUID = 1L;
	private String priceId;
	private String dealId;
	/**
	 * Prices and counts such as limitNumber, restNumber and totalNumber are kept as raw strings;
	 * this class never converts them to numbers.
	 */
	private String dealPrice;
	private String limitNumber;
	private String dealGift;
	private String dealGiftImage;
	private String restNumber;
	private String totalNumber;

	/**
	 * Throws JSONException when the text is not a JSON array. Non-object elements are skipped, so
	 * [{"dealPrice":"10"},"x"] gives one bean with dealPrice "10" and every other field an empty
	 * string.
	 */
	public ArrayList<SupportBean> parseList(String response) throws JSONException{
		ArrayList<SupportBean> list=new ArrayList<SupportBean>();
		JSONArray contentArray=new JSONArray(response);
		if (contentArray!=null) {
			for (int i=0;i<contentArray.length();i++) {
				JSONObject job=contentArray.optJSONObject(i);
				if (job!=null) {
					SupportBean supportBean=new SupportBean();
					supportBean.setDealGift(job.optString("dealGift"));
					supportBean.setDealGiftImage(job.optString("dealGiftImage"));
					supportBean.setDealId(job.optString("dealId"));
					supportBean.setDealPrice(job.optString("dealPrice"));
					supportBean.setLimitNumber(job.optString("limitNumber"));
					supportBean.setPriceId(job.optString("priceId"));
					supportBean.setRestNumber(job.optString("restNumber"));
					supportBean.setTotalNumber(job.optString("totalNumber"));
					list.add(supportBean);
				}

			}

		}
		return list;
	}

	public String getPriceId() {
		return priceId;
	}

	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}

	public String getDealId() {
		return dealId;
	}

	public void setDealId(String dealId) {
		this.dealId = dealId;
	}

	public String getDealPrice() {
		return dealPrice;
	}

	public void setDealPrice(String dealPrice) {
		this.dealPrice = dealPrice;
	}

	public String getLimitNumber() {
		return limitNumber;
	}

	public void setLimitNumber(String limitNumber) {
		this.limitNumber = limitNumber;
	}

	public String getDealGift() {
		return dealGift;
	}

	public void setDealGift(String dealGift) {
		this.dealGift = dealGift;
	}

	public String getDealGiftImage() {
		return dealGiftImage;
	}

	public void setDealGiftImage(String dealGiftImage) {
		this.dealGiftImage = dealGiftImage;
	}

	public String getRestNumber() {
		return restNumber;
	}

	public void setRestNumber(String restNumber) {
		this.restNumber = restNumber;
	}

	public String getTotalNumber() {
		return totalNumber;
	}

	public void setTotalNumber(String totalNumber) {
		this.totalNumber = totalNumber;
	}

}
