package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's IWXAPI implementation (not the real SDK; no WeChat client is
 * involved). It acts as an installed WeChat that takes every request and keeps the last one in
 * lastRequest; nothing is sent anywhere, so no sign-in answer comes back and no payment is made.
 */
public class WXApiImpl implements IWXAPI {
	/** The last request any instance took, for whoever wants to see what was asked of WeChat. */
	public static volatile BaseReq lastRequest;

	private String appId;

	WXApiImpl(String appId) {
		this.appId = appId;
	}

	/** Registers the app under the given id; an empty id cannot be registered. */
	@Override
	public boolean registerApp(String appId) {
		if (appId == null || appId.length() == 0) {
			return false;
		}
		this.appId = appId;
		return true;
	}

	/** The stand-in plays an installed WeChat, so the app's own share code runs. */
	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	/** Takes the request if there is one and an app id to send it under. */
	@Override
	public boolean sendReq(BaseReq req) {
		if (req == null || appId == null || appId.length() == 0) {
			return false;
		}
		lastRequest = req;
		return true;
	}
}
