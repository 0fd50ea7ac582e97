/*
 * Single callback that receives the deal id, as a string, to share.
 */
package com.calnerix.watermelonraised.custominterface;

/**
 * Name:分享监听
 */
public interface OnshareListener {
    public abstract void onShare(String dealId);
}
