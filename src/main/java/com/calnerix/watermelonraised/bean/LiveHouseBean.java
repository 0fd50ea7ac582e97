/*
 * Maps live-house JSON into beans with string fields, either from one object text through
 * parseInfo or from an array text through parseList. Both parsers read the same six keys and
 * create new beans instead of filling the receiver, so they can be called on a throwaway instance.
 * A key missing from an object becomes an empty string.
 */
package com.calnerix.watermelonraised.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveHouseBean {
	private String houseId;
	private String houseName;
	private String houseCity;
	private String houseRegion;
	private String housePeople;
	private String houseImageFace;

	/**
	 * Null or empty input is not an error: it returns a bean whose fields are all null. Any other
	 * text that is not a JSON object throws JSONException.
	 */
	public LiveHouseBean parseInfo(String json) throws JSONException{
		LiveHouseBean liveHouseBean=new LiveHouseBean();
		if (!TextUtils.isEmpty(json)) {
			JSONObject jb=new JSONObject(json);
			liveHouseBean.setHouseId(jb.optString("houseId"));
			liveHouseBean.setHouseName(jb.optString("houseName"));
			liveHouseBean.setHouseCity(jb.optString("houseCity"));
			liveHouseBean.setHouseRegion(jb.optString("houseRegion"));
			liveHouseBean.setHousePeople(jb.optString("housePeople"));
			liveHouseBean.setHouseImageFace(jb.optString("houseImageFace"));
		}

		return liveHouseBean;
	}
	/**
	 * Unlike parseInfo, this reads the fields directly from each element. Non-object elements are
	 * skipped, and an empty array gives an empty list. Text that is not a JSON array throws
	 * JSONException.
	 */
	public ArrayList<LiveHouseBean> parseList(String response) throws JSONException{
		ArrayList<LiveHouseBean> list=new ArrayList<LiveHouseBean>();
		JSONArray contentArray=new JSONArray(response);
		if (contentArray!=null) {
			for (int i=0;i<contentArray.length();i++) {
				JSONObject job=contentArray.optJSONObject(i);
				if (job!=null) {
					LiveHouseBean liveHouseBean=new LiveHouseBean();
					liveHouseBean.setHouseId(job.optString("houseId"));
					liveHouseBean.setHouseName(job.optString("houseName"));
					liveHouseBean.setHouseCity(job.optString("houseCity"));
					liveHouseBean.setHouseRegion(job.optString("houseRegion"));
					liveHouseBean.setHousePeople(job.optString("housePeople"));
					liveHouseBean.setHouseImageFace(job.optString("houseImageFace"));
					list.add(liveHouseBean);
				}

			}

		}
		return list;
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

	public String getHouseCity() {
		return houseCity;
	}

	public void setHouseCity(String houseCity) {
		this.houseCity = houseCity;
	}

	public String getHouseRegion() {
		return houseRegion;
	}

	public void setHouseRegion(String houseRegion) {
		this.houseRegion = houseRegion;
	}

	public String getHousePeople() {
		return housePeople;
	}

	public void setHousePeople(String housePeople) {
		this.housePeople = housePeople;
	}

	public String getHouseImageFace() {
		return houseImageFace;
	}

	public void setHouseImageFace(String houseImageFace) {
		this.houseImageFace = houseImageFace;
	}

}
