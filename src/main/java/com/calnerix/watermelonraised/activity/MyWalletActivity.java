/*
 * Wallet menu screen where two text rows act as links: the coupon row opens CouponActivity and the
 * score row opens MyScoreActivity. Both use plain startActivity, so no result comes back. The
 * activity keeps no state beyond the two views.
 */
package com.calnerix.watermelonraised.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.common.BaseActivity;

public class MyWalletActivity extends BaseActivity {
	TextView coupon;
	TextView score;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initView();
	}

	private void initView() {
		initTile("我的钱包");
		coupon = (TextView) findViewById(R.id.wallet_coupon);
		score= (TextView) findViewById(R.id.wallet_score);
		// Listeners are attached once in initView. Each tap starts a new activity instance.
		coupon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyWalletActivity.this, CouponActivity.class));
			}
		});
		score.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyWalletActivity.this, MyScoreActivity.class));
			}
		});
	}
}
