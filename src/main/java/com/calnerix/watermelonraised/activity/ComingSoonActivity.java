/*
 * Placeholder screen that shows its layout under the title "敬请期待！".
 */
package com.calnerix.watermelonraised.activity;

import android.os.Bundle;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.common.BaseActivity;

/**
 * 敬请期待页面
 * 
 */
public class ComingSoonActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comingsoon);
		initTile("敬请期待！");

	}
}
