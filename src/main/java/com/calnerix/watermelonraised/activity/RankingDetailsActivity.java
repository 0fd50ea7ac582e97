/*
 * Shows the ranking layout under the title 排行榜, set through BaseActivity's initTile, and adds no
 * behaviour of its own.
 */
package com.calnerix.watermelonraised.activity;

import android.os.Bundle;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.common.BaseActivity;

/**
 * 排行榜页面
 *
 */
public class RankingDetailsActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_detail);
		initView();
	}
	
	private void initView() {
		initTile("排行榜");
	}

}
