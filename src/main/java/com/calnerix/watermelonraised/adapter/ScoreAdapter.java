package com.calnerix.watermelonraised.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;

import java.util.ArrayList;

/**
 * Rows of the score records. The score screen loads nothing (the server has no score call), so
 * the list stays empty; a row would show one record's text.
 */
public class ScoreAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mList;

	public ScoreAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mList = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView score;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_score, null);
			score = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(score);
		} else {
			score = (TextView) convertView.getTag();
		}
		score.setText(getItem(position));
		return convertView;
	}

}
