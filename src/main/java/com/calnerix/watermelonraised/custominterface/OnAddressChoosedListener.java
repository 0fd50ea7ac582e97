/*
 * Single callback that hands the implementer the chosen AddressBean.
 */
package com.calnerix.watermelonraised.custominterface;

import com.calnerix.watermelonraised.bean.AddressBean;

/**
 * Name:自定义回调接口
 */
public interface OnAddressChoosedListener {

	public abstract void onChoosed(AddressBean address);
}
