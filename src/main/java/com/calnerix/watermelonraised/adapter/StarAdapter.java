/*
 * Fills a list with star projects from an internal list that refreshUi appends to or replaces.
 * Each row is inflated from item_dream and cached through a Holder tag. It shows the project's
 * name, its tags and a video image, loaded with the app-wide image options from an address that
 * HttpUtils.getImageDownloadPath builds. The support text opens ProjectIntroActivity with the
 * dealId and an isStar flag set to true.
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
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.activity.ProjectIntroActivity;
import com.calnerix.watermelonraised.app.App;
import com.calnerix.watermelonraised.bean.StarProjectBean;
import com.calnerix.watermelonraised.http.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StarAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private int passIndex;
	private ArrayList<StarProjectBean> mList;

	public StarAdapter(Context mContext) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		mList = new ArrayList<StarProjectBean>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public StarProjectBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null or empty list leaves the rows unchanged and skips the redraw, even when isClear is
	 * true.
	 */
	public void refreshUi(List<StarProjectBean> list, boolean isClear) {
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
			convertView = mInflater.inflate(R.layout.item_dream, null);
			holder.pic = (ImageView) convertView.findViewById(R.id.recommend_item_shipin_img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.tags = (TextView) convertView.findViewById(R.id.tags);
			holder.support = (TextView) convertView.findViewById(R.id.support);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final StarProjectBean bean = getItem(position);
		if (passIndex == position) {
			holder.name.setText(bean.getName());
			holder.tags.setText(bean.getTags());
			// The image address comes from HttpUtils.getImageDownloadPath instead of being joined
			// to connect_url, and no placeholder is set here before loading.
			ImageLoader.getInstance().displayImage(HttpUtils.getImageDownloadPath(bean.getVideoImage()), holder.pic, App.instance.options);
		}
		// The listener is replaced on every bind, so the recycled row opens the project it shows
		// now. Among these adapters, only this one adds the isStar extra.
		holder.support.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(mContext, ProjectIntroActivity.class);
				in.putExtra("dealId", bean.getDealId());
				in.putExtra("isStar", true);
				mContext.startActivity(in);

			}
		});
		return convertView;
	}

	/**
	 * The holder is stored as the row's tag, so its views are looked up once per inflated row.
	 */
	class Holder {
		TextView name, tags, support;
		ImageView pic;
	}
}
