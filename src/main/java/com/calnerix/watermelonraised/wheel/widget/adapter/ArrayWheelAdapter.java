package com.calnerix.watermelonraised.wheel.widget.adapter;

import android.content.Context;

/**
 * Items of a WheelView taken from an array: the item count and each item's text (its toString).
 */
public class ArrayWheelAdapter<T> {

	/**
	 * Held as passed in. A null array counts as no items.
	 */
	private final T[] items;

	/** The context is taken as the wheel's callers pass it; the wheel itself does the drawing. */
	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/** The text of the item, or null when index is out of range. */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		T item = items[index];
		// A null element shows as empty text, so onDraw's toString never meets null for an index
		// in range.
		return item == null ? "" : item.toString();
	}
}
