package com.calnerix.watermelonraised.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of support fragments, one page per fragment in the given list, in list order.
 */
public class MFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragmentList;

	public MFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		fragmentList = new ArrayList<Fragment>();
	}

	public MFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		this(fm);
		setFragments(fragments);
	}

	/**
	 * Replaces the pages with the given fragments (null gives no pages).
	 */
	public void setFragments(List<Fragment> fragments) {
		// Kept, not copied: changing the list later needs another notifyDataSetChanged.
		fragmentList = fragments != null ? fragments : new ArrayList<Fragment>();
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when the manager holds no fragment for the position
		// yet.
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

}
