package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Tencent QQ SDK's Tencent class (not the real SDK; no QQ client is involved).
 * login answers its listener at once with a token made for this run, so the app's own QQ login
 * code goes on to its server; shareToQQ keeps the shared bundle and reports completion.
 */
public class Tencent {
	/** Seconds a made-up token lives, as the QQ service reports it. */
	private static final String EXPIRES_IN = "7776000";
	/** Key under which the QQ client puts its JSON answer in a result intent. */
	private static final String KEY_RESPONSE = "key_response";

	/** The bundle of the last shareToQQ call, for whoever wants to see what was shared. */
	public static Bundle lastShareParams;

	private String accessToken;
	private String openId;
	private long expiresAt;

	/** Each caller gets its own instance, so every login screen starts without a session. */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** True once a login gave this instance a token that has not expired. */
	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	/**
	 * Signs in: makes a token and an openid for this run, keeps them as the session and hands
	 * {"ret":0,"access_token","expires_in","openid"} to listener.onComplete.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		// Activity and scope are ignored and nothing is shown on the screen. The listener is
		// answered before login returns, unlike the QQ SDK, which opens QQ for the user to
		// confirm.
		accessToken = UUID.randomUUID().toString().replace("-", "");
		openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		expiresAt = System.currentTimeMillis() + Long.parseLong(EXPIRES_IN) * 1000L;
		try {
			JSONObject answer = new JSONObject();
			answer.put("ret", 0);
			answer.put("access_token", accessToken);
			answer.put("expires_in", EXPIRES_IN);
			answer.put("openid", openId);
			listener.onComplete(answer);
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
		}
	}

	/** Keeps the share's bundle in lastShareParams and reports {"ret":0} to the listener. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShareParams = params;
		try {
			listener.onComplete(new JSONObject().put("ret", 0));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
		}
	}

	/**
	 * Hands a QQ result intent to the listener: a cancelled result or one without data cancels,
	 * otherwise its JSON answer completes (or, unreadable, errs).
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		if (listener == null) {
			return false;
		}
		String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
		if (resultCode != Activity.RESULT_OK || response == null) {
			listener.onCancel();
			return true;
		}
		try {
			listener.onComplete(new JSONObject(response));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, "bad response", response));
		}
		return true;
	}
}
