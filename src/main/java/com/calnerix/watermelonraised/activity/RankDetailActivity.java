/*
 * Shows the rank detail layout under a fixed title set through BaseActivity's initTile, and adds
 * no other behaviour.
 */
package com.calnerix.watermelonraised.activity;

import android.os.Bundle;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.common.BaseActivity;

public class RankDetailActivity extends BaseActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rankdetail);
        initView();
	}
	
	private void initView() {
		initTile("某某某");
	}

}
