/*
 * Holds the loaded cities in its own list and draws each one as a single text row. setData either
 * clears and refills that list or appends to it, and then calls notifyDataSetChanged so the list
 * view redraws.
 */
package com.calnerix.watermelonraised.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.bean.CityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the paged city list: one city name per row.
 */
public class CityAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CityBean> mList;

	public CityAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mList = new ArrayList<CityBean>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CityBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever rows are cleared and reloaded.
		return position;
	}

	/**
	 * isClearData replaces the rows (a refresh), otherwise the page is appended (load more).
	 */
	public void setData(List<CityBean> data, boolean isClearData) {
		if (isClearData) {
			mList.clear();
		}
		if (data != null) {
			// A null page adds nothing, so with isClearData it leaves the list empty.
			mList.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city, null);
			name = (TextView) convertView.findViewById(R.id.city_item);
			// The row's TextView itself is stored as the tag, so a recycled row skips
			// findViewById.
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(getItem(position).getName());
		return convertView;
	}

}
