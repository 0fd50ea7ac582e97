/*
 * Reads the detail record of one live house from a JSON array text, taking all fields from the
 * array's first element and ignoring the rest. parse returns a new bean rather than filling the
 * receiver. The accessors just hold the copied strings, including the coordinates, which stay as
 * text and are never parsed into numbers here.
 */
package com.calnerix.watermelonraised.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveHouseDetailBean {
	private String houseId;
	private String houseName;
	private String housePeople;
	private String houseAddress;
	private String housePhoneNumber;
	private String houseImageBack;
	/**
	 * Longitude and latitude are kept as the raw strings from the JSON, so a caller must convert
	 * them before using them as numbers.
	 */
	private String houseLongitude;//经度
	private String houseLatitude;//纬度
	
	/**
	 * Text that is not a JSON array throws JSONException. For [{"houseId":"7"},{"houseId":"8"}]
	 * the result has houseId "7" and every other field an empty string, since optString gives ""
	 * for missing keys.
	 */
	public LiveHouseDetailBean parse(String response) throws JSONException {
		JSONArray ja=new JSONArray(response);
		LiveHouseDetailBean liveHouseDetailBean=new LiveHouseDetailBean();
		// This check is always true. An empty array, or a first element that is not an object,
		// makes getJSONObject(0) throw JSONException.
		if (ja!=null) {
			JSONObject job=ja.getJSONObject(0);
			liveHouseDetailBean.setHouseId(job.optString("houseId"));
			liveHouseDetailBean.setHouseName(job.optString("houseName"));
			liveHouseDetailBean.setHouseAddress(job.optString("houseAddress"));
			liveHouseDetailBean.setHousePhoneNumber(job.optString("housePhoneNumber"));
			liveHouseDetailBean.setHousePeople(job.optString("housePeople"));
			liveHouseDetailBean.setHouseImageBack(job.optString("houseImageBack"));
			liveHouseDetailBean.setHouseLatitude(job.optString("houseLatitude"));
			liveHouseDetailBean.setHouseLongitude(job.optString("houseLongitude"));
		}
		return liveHouseDetailBean;
	}
	public String getHouseId() {
		return houseId;
	}
	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}
	public String getHouseName() {
		return houseName;
	}
	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}
	public String getHousePeople() {
		return housePeople;
	}
	public void setHousePeople(String housePeople) {
		this.housePeople = housePeople;
	}
	public String getHouseAddress() {
		return houseAddress;
	}
	public void setHouseAddress(String houseAddress) {
		this.houseAddress = houseAddress;
	}
	public String getHousePhoneNumber() {
		return housePhoneNumber;
	}
	public void setHousePhoneNumber(String housePhoneNumber) {
		this.housePhoneNumber = housePhoneNumber;
	}
	public String getHouseImageBack() {
		return houseImageBack;
	}
	public void setHouseImageBack(String houseImageBack) {
		this.houseImageBack = houseImageBack;
	}
	public String getHouseLongitude() {
		return houseLongitude;
	}
	public void setHouseLongitude(String houseLongitude) {
		this.houseLongitude = houseLongitude;
	}
	public String getHouseLatitude() {
		return houseLatitude;
	}
	public void setHouseLatitude(String houseLatitude) {
		this.houseLatitude = houseLatitude;
	}

}
