package com.calnerix.watermelonraised.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same full-height list as ListViewForScrollView (which holds the logic), under the name the
 * comment list layouts use.
 */
public class InnerListView extends ListViewForScrollView {

	public InnerListView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this constructor; measuring is inherited unchanged.
	 */
	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
