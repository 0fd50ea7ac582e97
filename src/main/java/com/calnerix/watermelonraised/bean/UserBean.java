package com.calnerix.watermelonraised.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user as the server returns it after a third-party (QQ) login: id, nickname and
 * avatar path.
 */
public class UserBean {
	private String userId;
	private String username;
	private String imgurl;

	/**
	 * Parses one user object. Null or empty input gives null, so callers can tell that no user
	 * came back; text that is not a JSON object throws JSONException. Missing keys become "".
	 */
	public UserBean parseInfo(String json) throws JSONException {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		// Only null and "" return null; whitespace-only text reaches the JSONObject constructor
		// and throws.
		JSONObject jb = new JSONObject(json);
		// A fresh bean is returned; the bean this is called on is left unchanged.
		UserBean bean = new UserBean();
		bean.setUserId(jb.optString("userId"));
		bean.setUsername(jb.optString("username"));
		bean.setImgurl(jb.optString("imgurl"));
		return bean;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

}
