/*
 * Shows a titled score screen whose XListView is bound to a ScoreAdapter built with this activity.
 * Nothing here fetches data or sets listeners, so the list shows only what the adapter supplies on
 * its own.
 */
package com.calnerix.watermelonraised.activity;

import android.os.Bundle;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.ScoreAdapter;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.view.xlistview.XListView;

public class MyScoreActivity extends BaseActivity {
	private XListView score_lv;
	private ScoreAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_score);
		initView();
	}

	private void initView() {
		initTile("我的积分");
		score_lv = (XListView) findViewById(R.id.score_list);
		adapter = new ScoreAdapter(this);
		score_lv.setAdapter(adapter);
	}
}
