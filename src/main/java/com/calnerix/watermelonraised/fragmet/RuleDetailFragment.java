/*
 * Shows a fixed rules page by inflating one layout, with no data, state or listeners, on the plain
 * platform Fragment.
 */
package com.calnerix.watermelonraised.fragmet;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnerix.watermelonraised.R;

public class RuleDetailFragment extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_guize_detail, null);
	}
}
