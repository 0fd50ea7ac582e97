package com.calnerix.watermelonraised.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user comment on a project or broadcast. createTime is kept as the text the server sends
 * (epoch milliseconds or seconds, or "yyyy/MM/dd HH:mm:ss").
 */
public class CommentBean {
	private String userName;
	private String content;
	/**
	 * Kept as text. CommentAdapter.showTime words it only when the row is drawn.
	 */
	private String createTime;

	/**
	 * Expects a top-level JSON array of comment objects and throws JSONException on anything
	 * else. Entries that are not objects are skipped, and missing keys become "".
	 */
	public ArrayList<CommentBean> parseList(String response) throws JSONException {
		ArrayList<CommentBean> list = new ArrayList<CommentBean>();
		// Throws when the reply is not an array. An empty array gives an empty list.
		JSONArray contentArray = new JSONArray(response);
		for (int i = 0; i < contentArray.length(); i++) {
			JSONObject job = contentArray.optJSONObject(i);
			if (job != null) {
				CommentBean bean = new CommentBean();
				bean.setUserName(job.optString("userName"));
				bean.setContent(job.optString("content"));
				// optString turns a numeric createTime into its digits, so 1500000000000 arrives
				// as "1500000000000". Number and text forms then reach showTime alike.
				bean.setCreateTime(job.optString("createTime"));
				list.add(bean);
			}
		}
		return list;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
