package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's WXWebpageObject (not the real SDK): the web page a shared
 * message links to.
 */
public class WXWebpageObject {
	public String webpageUrl;
}
