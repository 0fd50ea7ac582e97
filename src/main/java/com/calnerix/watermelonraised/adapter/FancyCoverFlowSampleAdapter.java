package com.calnerix.watermelonraised.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.app.App;
import com.calnerix.watermelonraised.http.HttpUtils;
import com.calnerix.watermelonraised.view.fancycoverflow.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of the poster cover flow: one image per poster path, loaded from the server.
 */
public class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {
	private Context mContext;
	/**
	 * Kept as given, not copied, so the caller's later changes to the list appear here.
	 */
	private List<String> mPosts;

	/**
	 * A null posts list gives an empty cover flow.
	 */
	public FancyCoverFlowSampleAdapter(Context context, List<String> posts) {
		this.mContext = context;
		this.mPosts = posts != null ? posts : new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return mPosts.size();
	}

	@Override
	public String getItem(int position) {
		return mPosts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
		ImageView imageView;
		// instanceof instead of a null check, so a reused view that is not an ImageView is
		// replaced rather than cast.
		if (reusableView instanceof ImageView) {
			imageView = (ImageView) reusableView;
		} else {
			// Inflated against the cover flow so the item gets the cover flow's layout params.
			imageView = (ImageView) LayoutInflater.from(mContext).inflate(
					R.layout.fancycoverflowimage, parent, false);
		}
		// Every bind starts a load, so a reused view shows loading_default and then the new
		// poster, never the old one.
		ImageLoader.getInstance().displayImage(
				HttpUtils.getImageDownloadPath(getItem(position)), imageView, App.options);
		return imageView;
	}

}
