/*
 * Shows projects in the same item_ranking row layout as the ranking list, from an internal list
 * filled by setData. Each bound row gets the project's name, goal, raised count, remaining days, a
 * whole-star rating, and an image. The image is loaded with the app-wide options from connect_url
 * plus the image path. Rows have no click handling here, and no placeholder is set before an image
 * loads.
 */
package com.calnerix.watermelonraised.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.app.App;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.http.HttpData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SupportHighAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private int passIndex;
	private ArrayList<ProjectBean> mList;

	public SupportHighAdapter(Context mContext) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		mList = new ArrayList<ProjectBean>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ProjectBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null or empty list is ignored, even with isClear true. Otherwise the rows are replaced or
	 * appended to, and the list is redrawn.
	 */
	public void setData(List<ProjectBean> list, boolean isClear) {
		if (list != null && list.size() > 0) {
			if (isClear) {
				mList.clear();
			}
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		passIndex = position;
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// This uses the same layout and ids as the ranking rows, but the outer layout is not
			// looked up, since no click listener is set here.
			convertView = mInflater.inflate(R.layout.item_ranking, null);
			holder.days = (TextView) convertView.findViewById(R.id.rest_rank_item);
			holder.name = (TextView) convertView.findViewById(R.id.name_rank_item);
			holder.raised = (TextView) convertView.findViewById(R.id.raised_rank_item);
			holder.goal = (TextView) convertView.findViewById(R.id.goals_rank_item);
			holder.post = (ImageView) convertView.findViewById(R.id.image_rank_item);
			holder.starLevel = (RatingBar) convertView.findViewById(R.id.ratingbar_rank);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (passIndex == position) {
			ProjectBean bean = getItem(position);
			holder.name.setText(bean.getName());
			holder.goal.setText("目标：" + bean.getTotalSupportCount());
			holder.raised.setText("已筹：" + bean.getSuccessSupportCount());
			holder.days.setText("剩余：" + bean.getRestDays() + "天");
			// The stars are whole stars, so the bar steps by one star. getStars() must be an integer
			// string: spaces would make Integer.valueOf below throw.
			holder.starLevel.setStepSize(1);
			ImageLoader.getInstance().displayImage(HttpData.connect_url + bean.getImage(), holder.post, App.getInstance().options);
			holder.starLevel.setRating(Integer.valueOf(bean.getStars()));
		}
		return convertView;
	}

	/**
	 * These views are looked up once per inflated row and reused through the view tag.
	 */
	class Holder {
		TextView name, raised, goal, days;
		ImageView post;
		RatingBar starLevel;
	}

}
