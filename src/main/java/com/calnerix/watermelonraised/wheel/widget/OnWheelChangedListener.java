package com.calnerix.watermelonraised.wheel.widget;

/**
 * Told when a WheelView's current item changes (by turning it or by setCurrentItem).
 */
public interface OnWheelChangedListener {
	/**
	 * Called after currentItem has changed. oldValue and newValue always differ.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
