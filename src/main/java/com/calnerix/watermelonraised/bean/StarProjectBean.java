package com.calnerix.watermelonraised.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One project of the star cooperation list: its deal id, name, tag text and video poster path.
 */
public class StarProjectBean {
	private String dealId;
	private String name;
	private String tags;
	private String videoImage;

	/**
	 * Expects a top-level JSON array of project objects and throws JSONException on anything
	 * else. Entries that are not objects are skipped, and missing keys become "".
	 */
	public ArrayList<StarProjectBean> parseList(String response) throws JSONException {
		ArrayList<StarProjectBean> list = new ArrayList<StarProjectBean>();
		JSONArray contentArray = new JSONArray(response);
		for (int i = 0; i < contentArray.length(); i++) {
			// optJSONObject gives null for entries that are not objects, e.g. a string or number,
			// so one bad entry is skipped instead of failing the list.
			JSONObject job = contentArray.optJSONObject(i);
			if (job != null) {
				StarProjectBean bean = new StarProjectBean();
				// optString turns a numeric value into its text, e.g. dealId 12 is stored as "12".
				bean.setDealId(job.optString("dealId"));
				bean.setName(job.optString("name"));
				bean.setTags(job.optString("tags"));
				bean.setVideoImage(job.optString("videoImage"));
				list.add(bean);
			}
		}
		// An empty array gives an empty list, never null.
		return list;
	}

	public String getDealId() {
		return dealId;
	}

	public void setDealId(String dealId) {
		this.dealId = dealId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getVideoImage() {
		return videoImage;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
	}

}
