package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's IUiListener (not the real SDK): the callback that receives
 * the outcome of a QQ login or share.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
