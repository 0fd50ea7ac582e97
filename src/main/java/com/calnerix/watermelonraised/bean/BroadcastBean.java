/*
 * Turns a JSON array text into a list of broadcast entries, one bean per object element, with
 * every field held as a string. parseList can be called on any instance and builds fresh beans.
 * The getters and setters only store and return what the parser copied in, so a key absent from
 * the JSON shows up as an empty string rather than null.
 */
package com.calnerix.watermelonraised.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastBean {
	private String dealId;
	private String name;
	private String vedio;
	private String vedioWebSource;
	private String commentCount;
	private String supportCount;
	private String vedioImage;
	private String image;

	/**
	 * Throws JSONException when the text is not a JSON array. Elements that are not objects are
	 * skipped, so [{"name":"a"},3] yields one bean whose name is "a" and whose other fields are
	 * empty strings.
	 */
	public ArrayList<BroadcastBean> parseList(String response) throws JSONException{
		ArrayList<BroadcastBean> list=new ArrayList<BroadcastBean>();
		JSONArray contentArray=new JSONArray(response);
		if (contentArray!=null) {
			for (int i=0;i<contentArray.length();i++) {
				JSONObject job=contentArray.optJSONObject(i);
				if (job!=null) {
					BroadcastBean bean=new BroadcastBean();
					bean.setCommentCount(job.optString("commentCount"));
					bean.setDealId(job.optString("dealId"));
					bean.setImage(job.optString("image"));
					bean.setName(job.optString("name"));
					bean.setSupportCount(job.optString("supportCount"));
					// This value is read from the key "video", unlike "vedioImage" and
					// "vedioWebSource", which keep the "vedio" spelling.
					bean.setVedio(job.optString("video"));
					bean.setVedioImage(job.optString("vedioImage"));
					bean.setVedioWebSource(job.optString("vedioWebSource"));
					list.add(bean);
				}
			}
		}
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

	public String getVedio() {
		return vedio;
	}

	public void setVedio(String vedio) {
		this.vedio = vedio;
	}

	public String getVedioWebSource() {
		return vedioWebSource;
	}

	public void setVedioWebSource(String vedioWebSource) {
		this.vedioWebSource = vedioWebSource;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getSupportCount() {
		return supportCount;
	}

	public void setSupportCount(String supportCount) {
		this.supportCount = supportCount;
	}

	public String getVedioImage() {
		return vedioImage;
	}

	public void setVedioImage(String vedioImage) {
		this.vedioImage = vedioImage;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
