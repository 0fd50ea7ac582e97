/*
 * Feeds a list view with live-house entries: callers push batches through setData, and getView
 * inflates or reuses a row, keeps its four child views in a Holder stored as the row's tag, then
 * fills the name, the city with the region, the capacity and a cover image that Universal Image
 * Loader loads asynchronously.
 */
package com.calnerix.watermelonraised.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.app.App;
import com.calnerix.watermelonraised.bean.LiveHouseBean;
import com.calnerix.watermelonraised.http.HttpData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LiveHouseAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Changed only by setData, through clear and addAll; getCount, getItem and getView all read
	 * it, so a row position is an index into this list.
	 */
	private ArrayList<LiveHouseBean> mList;

	public LiveHouseAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mList = new ArrayList<LiveHouseBean>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public LiveHouseBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null or empty batch leaves the list untouched even when isClearData is true, but a refresh
	 * is still signalled; otherwise 3 rows plus a 2-entry batch give 5 rows, or 2 when clearing.
	 */
	public void setData(ArrayList<LiveHouseBean> data, boolean isClearData) {
		if (data != null && data.size() > 0) {
			if (isClearData) {
				mList.clear();
			}
			mList.addAll(data);
		}
		notifyDataSetChanged();
	}

	class Holder {
		TextView name;
		TextView locatin;
		TextView num;
		ImageView image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_live_house, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.title_house_item);
			holder.locatin = (TextView) convertView
					.findViewById(R.id.location_house_item);
			holder.num = (TextView) convertView.findViewById(R.id.num_house_item);
			holder.image = (ImageView) convertView.findViewById(R.id.pic_house_item);
			// The tag lets the else branch skip the findViewById lookups when the list hands back
			// a recycled row.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		LiveHouseBean bean = getItem(position);
		holder.name.setText(bean.getHouseName());
		// City and region share one view, separated by four spaces.
		holder.locatin.setText(bean.getHouseCity() + "    "
				+ bean.getHouseRegion());
		holder.num.setText("容纳人数："+bean.getHousePeople()+"人");
		// The image path from the bean is appended to the server setting; a path that starts
		// with a slash would give a double slash.
		ImageLoader.getInstance().displayImage(HttpData.connect_url +bean.getHouseImageFace(), holder.image, App.instance.options );
		return convertView;
	}

}
