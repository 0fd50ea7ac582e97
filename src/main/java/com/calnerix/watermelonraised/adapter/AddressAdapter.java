package com.calnerix.watermelonraised.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.bean.AddressBean;
import com.calnerix.watermelonraised.custominterface.OnAddressChoosedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the user's saved addresses. In choose mode a tapped row is handed to the listener;
 * otherwise rows only show the address.
 */
public class AddressAdapter extends BaseAdapter {
	private Context mContext;
	private boolean mChoose;
	private OnAddressChoosedListener mListener;
	private ArrayList<AddressBean> mList;

	/**
	 * With choose set but a null listener, rows stay unclickable just as in show mode.
	 */
	public AddressAdapter(Context mContext, boolean choose, OnAddressChoosedListener listener) {
		super();
		this.mContext = mContext;
		this.mChoose = choose;
		this.mListener = listener;
		mList = new ArrayList<AddressBean>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AddressBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * With isClearData the old rows go first, so an empty or null batch then empties the list;
	 * without it the batch is appended.
	 */
	public void setData(List<AddressBean> data, boolean isClearData) {
		if (isClearData) {
			mList.clear();
		}
		if (data != null) {
			mList.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * Views of one row, kept as the row's tag so that a recycled row skips findViewById.
	 */
	class Holder {
		TextView name;
		TextView phone;
		TextView address;
		TextView isDefault;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address, null);
			holder.name = (TextView) convertView.findViewById(R.id.name_consignee);
			holder.phone = (TextView) convertView.findViewById(R.id.phone_consignee);
			holder.address = (TextView) convertView.findViewById(R.id.detail_address);
			holder.isDefault = (TextView) convertView.findViewById(R.id.default_set);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Final so the click listener below can capture this row's bean.
		final AddressBean bean = getItem(position);
		holder.name.setText(bean.getConsignee());
		holder.phone.setText(bean.getMobile());
		// Joined with no separator: "P", "C" and "12 Road" show as "PC12 Road".
		holder.address.setText(bean.getProvince() + bean.getCity() + bean.getAddress());
		// GONE, so a row without the mark gives up its space.
		holder.isDefault.setVisibility(bean.isDefaultAddress() ? View.VISIBLE : View.GONE);
		// The listener is set again on each bind so a recycled row reports its current bean.
		if (mChoose && mListener != null) {
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.onChoosed(bean);
				}
			});
		} else {
			// setOnClickListener, even with null, makes a view clickable again. The next line
			// turns that off so the row takes no taps.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		return convertView;
	}

}
