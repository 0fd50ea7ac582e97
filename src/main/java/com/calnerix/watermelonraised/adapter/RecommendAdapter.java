/*
 * Binds recommended projects to list rows, using a list the caller passes in, which refreshUi then
 * changes in place. Each row shows a banner image, and a video area with its poster when the
 * project has a video. It also shows the raised amount, the days left and the percentage of the
 * goal reached, computed from the two support counts. The play button opens VideoPlayActivity with
 * the project's name and video value. The detail area and the video poster open
 * ProjectIntroActivity with the dealId.
 */
package com.calnerix.watermelonraised.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.activity.ProjectIntroActivity;
import com.calnerix.watermelonraised.activity.VideoPlayActivity;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.utils.SystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class RecommendAdapter extends BaseAdapter implements OnClickListener {
	private LayoutInflater mInflater;
	private Context mContext;
	private int passIndex;
	/**
	 * This list is shared with the caller, not copied. refreshUi clears and appends to this same
	 * object, so the caller sees those changes and must pass a mutable list.
	 */
	private List<ProjectBean> mRecommendBeans;
	private DisplayImageOptions options;

	public RecommendAdapter(Context context, List<ProjectBean> recommendBeans) {
		this.mRecommendBeans = recommendBeans;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);

		// Both images use one set of options. Empty URIs and failed loads show the default
		// placeholder, and results are cached in memory and on disk. Bitmaps are subsampled by an
		// integer factor and decoded as RGB_565 to reduce memory use.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading_default)
				.showImageOnFail(R.drawable.loading_default).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return mRecommendBeans.size();
	}

	@Override
	public ProjectBean getItem(int position) {
		return mRecommendBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null or empty list changes nothing and triggers no redraw. Otherwise isClear chooses
	 * between replacing the shared list's contents and appending to them.
	 */
	public void refreshUi(List<ProjectBean> recommendBeans, boolean isClear) {
		if (recommendBeans != null && recommendBeans.size() > 0) {
			if (isClear) {
				mRecommendBeans.clear();
			}
			mRecommendBeans.addAll(recommendBeans);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		passIndex = position;
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The holder is tagged before its fields are filled. This works because the tag holds
			// the same object that the following lines complete.
			convertView = mInflater.inflate(R.layout.xlistview_recommend_item, null);
			viewHolder.play = (ImageButton) convertView.findViewById(R.id.video_play);
			convertView.setTag(viewHolder);
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.post);
			viewHolder.postVideo= (ImageView) convertView.findViewById(R.id.video_image);
			viewHolder.video_rl= (RelativeLayout) convertView.findViewById(R.id.video_rl);
			viewHolder.days = (TextView) convertView.findViewById(R.id.recommend_item_raised_surplus);
			viewHolder.raised = (TextView) convertView.findViewById(R.id.recommend_item_raised_already);
			viewHolder.ratio = (TextView) convertView.findViewById(R.id.recommend_item_raised_ratio);
			viewHolder.detail_rl = (RelativeLayout) convertView.findViewById(R.id.recommend_item_raised_detail);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both images are reset to the placeholder first, so a recycled row never keeps the
		// previous project's pictures while the new ones load.
		viewHolder.postVideo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.loading_default));
		viewHolder.pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.loading_default));
		final ProjectBean bean = getItem(position);
		if (passIndex == position) {
			// The video area is shown only for projects with a non-empty video value; a recycled row
			// hides it again for a project without one.
			if(!TextUtils.isEmpty(bean.getVedio())){
				viewHolder.video_rl.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(HttpData.connect_url + bean.getVedioImage(), viewHolder.postVideo, options);
				SystemUtils.print("video post url --" + HttpData.connect_url + bean.getVedioImage());
			} else {
				viewHolder.video_rl.setVisibility(View.GONE);
			}
			viewHolder.raised.setText("已筹 " + bean.getSuccessSupportCount());
			viewHolder.days.setText("剩余 " + bean.getRestDays() + "天");
			// The percentage is rounded to two decimals before scaling. For example, 45 raised of
			// 180 gives 0.25, formatted "0.25", shown as "已达 25%". The cast to int drops any
			// fraction left after the multiplication. A zero goal gives 0%; the text is formatted with
			// a point whatever the locale, so it parses back.
			float total = Float.valueOf(bean.getTotalSupportCount());
			float ratio = total == 0 ? 0 : Float.valueOf(bean.getSuccessSupportCount()) / total;
			DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));//格式化小数
			String s = df.format(ratio);//返回的是String类型
			ratio = Float.valueOf(s);
			int precent = (int) (ratio * 100);
			viewHolder.ratio.setText("已达 " + precent + "%");
			SystemUtils.print("post url --" + HttpData.connect_url + bean.getImage());
			// The main picture is the deal banner path joined to connect_url.
			ImageLoader.getInstance().displayImage(HttpData.connect_url + bean.getDealBanner(), viewHolder.pic, options);
		}


		// Listeners are set again on every bind, so taps act on the project this recycled row
		// shows now, captured as the final bean.
		viewHolder.play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VideoPlayActivity.class);
				intent.putExtra("name", bean.getName());
				intent.putExtra("url", bean.getVedio());
				mContext.startActivity(intent);
			}
		});
		viewHolder.detail_rl.setOnClickListener(this);

		viewHolder.detail_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, ProjectIntroActivity.class);
				intent.putExtra("dealId", bean.getDealId());
				mContext.startActivity(intent);
			}
		});
		// Tapping the video poster opens the project detail, not the video. Only the play button
		// starts playback.
		viewHolder.postVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,ProjectIntroActivity.class);
				intent.putExtra("dealId", bean.getDealId());
				mContext.startActivity(intent);
				
			}
		});

		return convertView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			return;
		}
	}
	/**
	 * This holder caches the row's views through the view tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		ImageView pic,postVideo;
		TextView days, raised, ratio;
		RelativeLayout detail_rl,video_rl;
		ImageButton play;
	}
}
