package com.calnerix.watermelonraised.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.calnerix.watermelonraised.R;

/**
 * Rows of the score records. The score screen loads nothing (the server has no score call), so
 * the list stays empty; a row would show one record's text in item_score.
 */
public class ScoreAdapter extends ArrayAdapter<String> {

	public ScoreAdapter(Context mContext) {
		// Each row inflates item_score and puts the item's toString into its R.id.score TextView.
		super(mContext, R.layout.item_score, R.id.score);
	}

}
