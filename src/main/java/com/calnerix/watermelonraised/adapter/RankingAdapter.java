/*
 * Feeds a list widget with ranking rows, one per ProjectBean held in an internal list that setData
 * fills. getView inflates item_ranking once per new row, caches its views in a Holder stored as
 * the view's tag, and then writes the project's name, goal, raised count, remaining days, star
 * rating and image into them. Tapping the row's outer layout opens ProjectIntroActivity with the
 * project's dealId.
 */
package com.calnerix.watermelonraised.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.activity.ProjectIntroActivity;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.utils.SystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private int passIndex;
	/**
	 * The adapter owns this list. setData copies the caller's elements into it with addAll and
	 * does not keep the caller's list.
	 */
	private ArrayList<ProjectBean> mList;
	private DisplayImageOptions options;

	public RankingAdapter(Context mContext) {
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
	 * A null or empty list is ignored entirely: even with isClear true, the old rows stay and no
	 * refresh happens. Otherwise isClear chooses between replacing and appending, and
	 * notifyDataSetChanged makes the list redraw.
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
			convertView = mInflater.inflate(R.layout.item_ranking, null);
			holder.days = (TextView) convertView.findViewById(R.id.rest_rank_item);
			holder.name = (TextView) convertView.findViewById(R.id.name_rank_item);
			holder.raised = (TextView) convertView.findViewById(R.id.raised_rank_item);
			holder.goal = (TextView) convertView.findViewById(R.id.goals_rank_item);
			holder.post = (ImageView) convertView.findViewById(R.id.image_rank_item);
			holder.starLevel = (RatingBar) convertView.findViewById(R.id.ratingbar_rank);
			holder.all_rl= (RelativeLayout) convertView.findViewById(R.id.all_rl_rank);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The placeholder is set before each load, so a recycled row does not show the previous
		// project's image while the new one downloads.
		holder.post.setImageDrawable(mContext.getResources().getDrawable(R.drawable.loading_default));
		final ProjectBean bean = getItem(position);
		if (passIndex == position) {
			holder.name.setText(bean.getName());
			holder.goal.setText("目标：" + bean.getTotalSupportCount());
			holder.raised.setText("已筹：" + bean.getSuccessSupportCount());
			holder.days.setText("剩余：" + bean.getRestDays() + "天");
			
			// The stars are whole stars, so the bar steps by one star.
			holder.starLevel.setStepSize(1);
			ImageLoader.getInstance().displayImage(HttpData.connect_url + bean.getImage(), holder.post, options);
			SystemUtils.print("rating star --"+bean.getStars());
			// getStars() is parsed as a float string, so a non-numeric value throws
			// NumberFormatException here.
			holder.starLevel.setRating(Float.valueOf(bean.getStars()));
		}
		
		// The listener is replaced on every bind and captures the final bean, so a recycled row
		// opens the project it shows now.
		holder.all_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent(mContext,ProjectIntroActivity.class);
				in.putExtra("dealId", bean.getDealId());
				mContext.startActivity(in);
				
			}
		});
		return convertView;
	}

	/**
	 * These views are looked up once per inflated row and reused through the tag, so findViewById
	 * is not repeated while scrolling.
	 */
	class Holder {
		TextView name, raised, goal, days;
		ImageView post;
		RatingBar starLevel;
		RelativeLayout all_rl;
	}

}
