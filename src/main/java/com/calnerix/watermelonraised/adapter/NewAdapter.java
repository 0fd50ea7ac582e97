/*
 * Backs a list of projects: setData appends or replaces ProjectBean batches, and getView reuses
 * rows through a Holder tag. Each bind resets the poster to a placeholder, fills the name,
 * remaining days, formatted start time and poster, and makes the row container open
 * ProjectIntroActivity for that project's deal id.
 */
package com.calnerix.watermelonraised.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.activity.ProjectIntroActivity;
import com.calnerix.watermelonraised.app.App;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.http.HttpData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ProjectBean> mList;
	private LayoutInflater mInflater;
	private int passIndex;

	public NewAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		// Created once here and reused by every getView call instead of being looked up per row.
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
	 * Unlike the other adapters, notifyDataSetChanged runs only when the batch is not null, so a
	 * null batch changes nothing and triggers no refresh; an empty one with ifClearData true
	 * empties the list.
	 */
	public void setData(List<ProjectBean> data, boolean ifClearData) {
		if (data != null) {
			if (ifClearData) {
				mList.clear();
			}
			mList.addAll(data);
			notifyDataSetChanged();
		}
	}

	class Holder {
		TextView name;
		TextView days;
		ImageView post;
		TextView time;
		TextView thoughs;
		TextView support;
		LinearLayout new_ly;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		passIndex = position;
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_new, null);
			holder.name = (TextView) convertView.findViewById(R.id.name_new_item);
			holder.days = (TextView) convertView.findViewById(R.id.days_new_item);
			holder.post = (ImageView) convertView.findViewById(R.id.image_new_item);
			holder.time = (TextView) convertView.findViewById(R.id.time_new_item);
			holder.thoughs = (TextView) convertView
					.findViewById(R.id.through_nums_new_item);
			holder.support = (TextView) convertView
					.findViewById(R.id.support_new_item);
			holder.new_ly = (LinearLayout) convertView.findViewById(R.id.new_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ProjectBean bean = getItem(position);
		// The placeholder is set before the asynchronous load, so a recycled row starts from it
		// rather than from the previous project's poster.
		holder.post.setImageDrawable( mContext.getResources().getDrawable( R.drawable.loading_default ) );
		if( passIndex == position ) {
			holder.name.setText( bean.getName() );
			holder.days.setText("剩余天数：" + bean.getRestDays() + "天");
			// Begin time is epoch milliseconds as text, trimmed before parsing; a non-numeric
			// value throws NumberFormatException. When it is empty the time view is emptied, so
			// a recycled row does not keep the old text.
			if(!TextUtils.isEmpty( bean.getBeginTime() )){
				// "HH" is the 24-hour clock, so 09:30 and 21:30 stay apart.
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm" );
				
				// The parsed long is milliseconds since the epoch, formatted in the device's
				// default time zone; java.sql.Date is used only as a java.util.Date carrying that
				// value.
				holder.time.setText( sdf.format(new Date( Long.parseLong( bean.getBeginTime().trim() ) )) );
			} else {
				holder.time.setText( "" );
			}
			
			ImageLoader.getInstance().displayImage( HttpData.connect_url +bean.getImage() , holder.post, App.getInstance().options );
		}
		// The listener is replaced on every bind and captures this call's final bean, so a
		// recycled row opens the project it now shows, not the one it was first built for.
		holder.new_ly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent in = new Intent( mContext , ProjectIntroActivity.class );
				// The target activity gets only the deal id, under the key "dealId".
				in.putExtra( "dealId", bean.getDealId() );
				// No task flags are added, so this relies on mContext being able to start an
				// activity directly, as an Activity context can.
				mContext.startActivity( in );
			}
		});
		
		return convertView;
	}

}
