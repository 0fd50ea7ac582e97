package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseReq (not the real SDK): what every request to WeChat
 * carries.
 */
public abstract class BaseReq {
	/** The caller's tag for this request, echoed back in WeChat's answer. */
	public String transaction;
}
