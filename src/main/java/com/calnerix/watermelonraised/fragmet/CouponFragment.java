package com.calnerix.watermelonraised.fragmet;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calnerix.watermelonraised.R;

import java.util.ArrayList;

/**
 * One coupon list page of CouponActivity. The server has no coupon call, so the list is empty and
 * its empty view ("暂无代金券") shows.
 */
public class CouponFragment extends Fragment {

	/** Used by the system when it rebuilds the fragment. */
	public CouponFragment() {
	}

	/** CouponActivity passes itself; the page reaches its activity through getActivity(). */
	public CouponFragment(Context context) {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself; adding it here too would give it two parents.
		View rootView = inflater.inflate(R.layout.fragment_coupon, container, false);
		ListView couponList = (ListView) rootView.findViewById(R.id.coupon_list);
		// ListView shows the empty view only while the adapter has no rows, so tvNone stays
		// visible as long as this list is empty.
		couponList.setEmptyView(rootView.findViewById(R.id.tvNone));
		// getActivity() is not null here, since onCreateView runs only while the fragment is
		// attached.
		couponList.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, new ArrayList<String>()));
		return rootView;
	}

}
