package com.calnerix.watermelonraised.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.bean.CommentBean;
import com.calnerix.watermelonraised.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a project's comments: who wrote it, when, and the text.
 */
public class CommentAdapter extends BaseAdapter {
	/**
	 * Protected so CommentBoardcastAdapter can inflate its own rows with it.
	 */
	protected Context mContext;
	private ArrayList<CommentBean> mList;

	public CommentAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mList = new ArrayList<CommentBean>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CommentBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * isClearData replaces the rows (first page), otherwise the page is appended.
	 */
	public void setData(List<CommentBean> data, boolean isClearData) {
		if (isClearData) {
			mList.clear();
		}
		if (data != null) {
			mList.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * The comment time as TimeUtils words it ("刚刚", "昨天10:20", ...); a time TimeUtils cannot
	 * read is shown as it came, an empty one as "".
	 */
	protected static String showTime(String createTime) {
		if (TextUtils.isEmpty(createTime)) {
			return "";
		}
		try {
			// Only NumberFormatException falls back to the raw text. Any other exception from
			// checkDate reaches getView.
			return TimeUtils.checkDate(createTime.trim());
		} catch (NumberFormatException e) {
			return createTime;
		}
	}

	/**
	 * Views of one row, kept as the row's tag so that a recycled row skips findViewById.
	 */
	class Holder {
		TextView name;
		TextView time;
		TextView content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment, null);
			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			holder.time = (TextView) convertView.findViewById(R.id.tvPublishTime);
			holder.content = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CommentBean bean = getItem(position);
		holder.name.setText(bean.getUserName());
		holder.time.setText(showTime(bean.getCreateTime()));
		holder.content.setText(bean.getContent());
		return convertView;
	}

}
