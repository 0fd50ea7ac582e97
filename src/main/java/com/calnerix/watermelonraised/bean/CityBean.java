package com.calnerix.watermelonraised.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One city of the paged city list.
 */
public class CityBean {
	private String name;

	/**
	 * Expects a top-level JSON array of city objects and throws JSONException on anything else.
	 * Entries that are not objects are skipped, and a missing name becomes "".
	 */
	public ArrayList<CityBean> parseList(String response) throws JSONException {
		ArrayList<CityBean> list = new ArrayList<CityBean>();
		// Throws when the reply is not an array. An empty array gives an empty list, not an
		// exception.
		JSONArray contentArray = new JSONArray(response);
		for (int i = 0; i < contentArray.length(); i++) {
			JSONObject job = contentArray.optJSONObject(i);
			if (job != null) {
				CityBean bean = new CityBean();
				// A missing name becomes "", so the row shows blank.
				bean.setName(job.optString("name"));
				list.add(bean);
			}
		}
		return list;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
