/*
 * Backs a list of orders: setData loads OrderBean batches, and getView binds each row through a
 * Holder cached in the row's tag. A bind fills the order number, creation time, deal name,
 * address, on-time and a poster, then styles the status line by whether the order is paid.
 */
package com.calnerix.watermelonraised.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.app.App;
import com.calnerix.watermelonraised.bean.OrderBean;
import com.calnerix.watermelonraised.http.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<OrderBean> mList;
	private LayoutInflater mInflater;
	private int passIndex;

	public OrderAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		// One inflater for the adapter's whole life, built from the constructor's context.
		mInflater = LayoutInflater.from(mContext);
		mList = new ArrayList<OrderBean>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public OrderBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null batch leaves the list as is; an empty one with isClearData true empties it.
	 * notifyDataSetChanged is called either way.
	 */
	public void setData(List<OrderBean> data, boolean isClearData) {
		if (data != null) {
			if (isClearData) {
				mList.clear();
			}
			mList.addAll(data);
		}
		notifyDataSetChanged();
	}

	class Holder {
		TextView orderNum;
		TextView orderTime;
		TextView orderState;
		TextView closeTime;
		ImageView post;
		TextView name;
		TextView address;
		TextView time;
		LinearLayout pay_ly;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		passIndex = position;
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// With a null parent, the item layout's root layout parameters are not applied; the
			// ListView gives the row default parameters when it adds it.
			convertView = mInflater.inflate(R.layout.item_order, null);
			holder.address = (TextView) convertView
					.findViewById(R.id.project_address);
			holder.orderState = (TextView) convertView
					.findViewById(R.id.order_state);
			holder.orderNum = (TextView) convertView
					.findViewById(R.id.order_num);
			holder.closeTime = (TextView) convertView
					.findViewById(R.id.close_time);
			holder.orderTime = (TextView) convertView
					.findViewById(R.id.order_time);
			holder.name = (TextView) convertView.findViewById(R.id.project_name);
			holder.time = (TextView) convertView.findViewById(R.id.project_time);
			holder.post = (ImageView) convertView.findViewById(R.id.post);
			holder.pay_ly = (LinearLayout) convertView.findViewById(R.id.pay_ly);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final OrderBean bean = getItem(position);
		if (passIndex == position) {
			holder.address.setText(bean.getDealAddress());
			holder.orderNum.setText(bean.getOrderNumber());
			holder.name.setText(bean.getDealName());
			holder.orderTime.setText(bean.getCreateTime());
			// Unlike the other adapters, the image address comes from
			// HttpUtils.getImageDownloadPath instead of a HttpData.connect_url prefix, and the
			// avatar display options are used.
			ImageLoader.getInstance().displayImage(HttpUtils.getImageDownloadPath(bean.getImage()),
					holder.post, App.instance.avatarOptions);
			holder.time.setText(bean.getDealOntime());
			// The status is text: exactly "false" means unpaid and gets the title colour and a
			// countdown, so 15 shows as 15 followed by the minutes-until-close suffix; any other
			// value counts as paid, and a null status throws NullPointerException here.
			if (bean.getOrderStatus().equals("false")) {
				holder.orderState.setText("等待付款");
				holder.orderState.setTextColor(mContext.getResources()
						.getColor(R.color.home_title_bg));
				holder.closeTime.setText(bean.getRestTime() + "分钟后关闭");
			} else {
				// Both branches set the text, its colour and the close time, so a recycled row
				// shows only this order's state.
				holder.orderState.setText("已付款");
				holder.orderState.setTextColor(mContext.getResources()
						.getColor(R.color.gray_text));
				holder.closeTime.setText("");
			}
		
		}

		return convertView;
	}

}
