/*
 * Lists the support tiers of one project. Each row shows the tier's gift, price, purchase limit,
 * remaining count, gift image and a quantity counter. The chosen quantity lives in two places that
 * the plus and minus handlers keep in step: the row's num text, and mNums keyed by the tier's
 * SupportBean. Because of mNums, a recycled row restores each tier's own count when it is bound
 * again. Pressing support starts ConfirmOrderActivity with the tier, the project given to the
 * constructor, and the quantity text.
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
import android.widget.Toast;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.activity.ConfirmOrderActivity;
import com.calnerix.watermelonraised.app.App;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.bean.SupportBean;
import com.calnerix.watermelonraised.http.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SupportAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private int passIndex;
	private ArrayList<SupportBean> mSupportBeans;
	/**
	 * This is the project these tiers belong to. It is passed along unchanged with every order.
	 */
	private ProjectBean mProjectBean;
	/** The quantity the user picked for each tier; a tier not in it shows 1. */
	private HashMap<SupportBean, String> mNums = new HashMap<SupportBean, String>();
	public SupportAdapter(Context mContext, ProjectBean mProjectBean) {
		this.mContext = mContext;
		mSupportBeans = new ArrayList<SupportBean>();
		mInflater = LayoutInflater.from(mContext);
		this.mProjectBean = mProjectBean;
	}

	@Override
	public int getCount() {
		return mSupportBeans.size();
	}

	@Override
	public SupportBean getItem(int position) {
		return mSupportBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Unlike the other adapters here, this calls notifyDataSetChanged even when lists is null or
	 * empty, so the list redraws although its contents are unchanged.
	 */
	public void refreshUi(List<SupportBean> lists, boolean isClear) {
		if (lists != null && lists.size() > 0) {
			if (isClear) {
				mSupportBeans.clear();
			}
			mSupportBeans.addAll(lists);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		passIndex = position;
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.xlistview_support_item, null);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.post1);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.support = (TextView) convertView.findViewById(R.id.support_btn);
			viewHolder.limit = (TextView) convertView.findViewById(R.id.limit_num);
			viewHolder.rest = (TextView) convertView.findViewById(R.id.rest_num);

			viewHolder.plusBtn = (ImageView) convertView.findViewById(R.id.plus_btn);
			viewHolder.minusBtn = (ImageView) convertView.findViewById(R.id.minus_btn);
			viewHolder.num = (TextView) convertView.findViewById(R.id.num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final SupportBean bean = getItem(position);
		if (passIndex == position) {
			viewHolder.content.setText(bean.getDealGift());
			viewHolder.price.setText("¥ " + bean.getDealPrice());
			viewHolder.support.setText("支持" + bean.getDealPrice());
			viewHolder.limit.setText("限额" + bean.getLimitNumber());
			viewHolder.rest.setText("剩余" + bean.getRestNumber());
			// Restores this tier's saved count, or "1" for a tier never changed. This overwrites
			// the count that a recycled row showed for another tier.
			viewHolder.num.setText(mNums.containsKey(bean) ? mNums.get(bean) : "1");
			ImageLoader.getInstance().displayImage(HttpUtils.getImageDownloadPath(bean.getDealGiftImage()), viewHolder.image, App.instance.avatarOptions);
		}

		// This final copy lets the listeners reach this row's views. The listeners read the
		// displayed count, not mNums.
		final ViewHolder holder=viewHolder;
		viewHolder.plusBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The quantity is parsed from the num TextView, so that text must always be an
				// integer, and kept for this row's tier. There is no upper bound.
				int num = Integer.valueOf(holder.num.getText().toString()) + 1;
				String num1 = String.valueOf(num);
				holder.num.setText(num1);
				mNums.put(bean, num1);
			}
		});
		
		// The count cannot drop below 1. For example, from "3" a tap shows and stores "2", while
		// at "1" only the toast appears and nothing is stored.
		viewHolder.minusBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String num = holder.num.getText().toString();
				if (num.equals("1")) {
					Toast.makeText(mContext, "不能再少了", Toast.LENGTH_SHORT).show();
				} else {
					int num2 = Integer.valueOf(num) - 1;
					
					String num1 = String.valueOf(num2);
					holder.num.setText(num1);
					mNums.put(bean, num1);
				}
			}
		});

		// The quantity sent is the displayed text, a decimal string of at least 1. Both beans go
		// in as extras, so they must be Serializable or Parcelable.
		viewHolder.support.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(mContext, ConfirmOrderActivity.class);
				in.putExtra("supportBean", bean);
				in.putExtra("projectBean", mProjectBean);
				in.putExtra("num", holder.num.getText().toString());
				mContext.startActivity(in);

			}
		});
		return convertView;
	}
	
	/**
	 * This holder caches the row's views, including the counter buttons and the num text that the
	 * listeners share.
	 */
	class ViewHolder {
		TextView content, price, support, rest, limit, num;
		ImageView image;
		ImageView plusBtn;
		ImageView minusBtn;
	}
}
