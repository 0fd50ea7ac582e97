/*
 * Reuses CommentAdapter's list, setData and showTime, and overrides only getView to inflate
 * item_boardcast_comment with its own holder.
 */
package com.calnerix.watermelonraised.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.bean.CommentBean;

/**
 * Rows of a broadcast's comments: "name：text" on one line with the time under it. The list and
 * setData are CommentAdapter's; only the row differs.
 */
public class CommentBoardcastAdapter extends CommentAdapter {

	public CommentBoardcastAdapter(Context mContext) {
		super(mContext);
	}

	class BoardcastHolder {
		TextView nameAndComment;
		TextView time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BoardcastHolder holder;
		// Recycled views come from this same getView, so their tag is a BoardcastHolder.
		if (convertView == null) {
			holder = new BoardcastHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_boardcast_comment, null);
			holder.nameAndComment = (TextView) convertView.findViewById(R.id.nameandcomment);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (BoardcastHolder) convertView.getTag();
		}
		CommentBean bean = getItem(position);
		// Name and text are joined with a full-width colon; for example, user "a" and text "hi"
		// give "a：hi".
		holder.nameAndComment.setText(bean.getUserName() + "：" + bean.getContent());
		// showTime turns an empty time into "" and shows a time that TimeUtils cannot read
		// unchanged.
		holder.time.setText(showTime(bean.getCreateTime()));
		return convertView;
	}

}
