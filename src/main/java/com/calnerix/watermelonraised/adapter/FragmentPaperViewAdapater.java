package com.calnerix.watermelonraised.adapter;

import android.support.v4.app.FragmentManager;

/**
 * The same pager adapter as MFragmentPagerAdapter under the name PanxiBroadcastActivity uses; the
 * pages are given with setFragments.
 */
public class FragmentPaperViewAdapater extends MFragmentPagerAdapter {

	/**
	 * Starts with no pages until setFragments is called.
	 */
	public FragmentPaperViewAdapater(FragmentManager fm) {
		super(fm);
	}

}
