/*
 * Hosts three CouponFragment pages in a ViewPager below a title bar, with three radio buttons as
 * tabs and a line one third of the screen wide under the active tab. onCreate reads the screen
 * width before anything else, since both the line width and its slide offsets depend on it. Tab
 * clicks move the pager, and the pager's page listener slides the line and recolours the tabs, so
 * swipes and clicks take the same path. currIndex holds the last selected page, so each slide
 * starts where the previous one ended.
 */
package com.calnerix.watermelonraised.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.MFragmentPagerAdapter;
import com.calnerix.watermelonraised.fragmet.CouponFragment;
import com.calnerix.watermelonraised.utils.SystemUtils;

import java.util.ArrayList;

/**
* <p>@ClassName CouponActivity</p>
* <p>@Description 优惠券</p>
*/
public class CouponActivity extends FragmentActivity {
	private int currIndex;// 当前页卡编号
	/**
	 * Screen width in pixels from the default display; each tab and the underline take a third of
	 * it.
	 */
	private int ActivityWidth = 0;
	private TextView tvTitle;
	private ImageButton btBack;
	private View buttomView;
	private RadioButton coupon_ef, coupon_u, coupon_ex;

	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentList;// Fragment集合
	private CouponFragment exConponFragment, efCouponFragment, uCouponFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Read before super.onCreate, which works because it needs only the window service and not
		// the layout.
		ActivityWidth = wm.getDefaultDisplay().getWidth();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		InitViewPager();
		// Must run after setContentView and before any page change, since slideView animates
		// buttomView.
		initLineView();
		InitButtonView();
	}

	/**
	 * 
	 * 
	 * <p>@Description(功能描述)初始化标题栏</p>
	 */
	public void InitButtonView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("代金券");
		btBack = (ImageButton) findViewById(R.id.btBack);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponActivity.this.finish();
			}
		});
		mPager = (ViewPager) findViewById(R.id.vPager);
		coupon_ef = (RadioButton) findViewById(R.id.rb_effective);
		coupon_u = (RadioButton) findViewById(R.id.rb_used);
		coupon_ex = (RadioButton) findViewById(R.id.rb_expired);

		// Each button maps to a fixed page index of 0, 1 or 2, the same indices onPageSelected
		// uses to colour the tabs.
		coupon_ef.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponActivity.this.mPager.setCurrentItem(0);
				SystemUtils.print("onclick 0");

			}
		});
		coupon_u.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponActivity.this.mPager.setCurrentItem(1);
				SystemUtils.print("onclick 1");
			}
		});
		coupon_ex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponActivity.this.mPager.setCurrentItem(2);
				SystemUtils.print("onclick 2");
			}
		});

	}

	/**
	 * 
	 * 
	 * <p>
	 * 
	 * @Description(功能描述)设置下面一条线
	 *               </p>
	 */
	private void initLineView() {
		buttomView = findViewById(R.id.v_buttom);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ActivityWidth / 3, 5);
		buttomView.setLayoutParams(params);
	}

	/**
	 * 
	 * 
	 * <p>
	 * 
	 * @Description(功能描述)初始化ViewPager
	 *               </p>
	 */
	public void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentList = new ArrayList<Fragment>();
		
		exConponFragment = new CouponFragment(this);
		efCouponFragment = new CouponFragment(this);
		uCouponFragment = new CouponFragment(this);
		
		// The order of this list sets page indices 0 to 2, which must match the indices used by
		// the click listeners and by onPageSelected.
		fragmentList.add(exConponFragment);
		fragmentList.add(efCouponFragment);
		fragmentList.add(uCouponFragment);
		
		// 给ViewPager设置适配器
		MFragmentPagerAdapter adapter = new MFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList);
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(0);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Called before currIndex is updated, so the animation starts from the old page's
				// offset.
				slideView(position);
				currIndex = position;

				// The active tab gets the home_title_bg colour and the other two get white.
				if (position == 0) {
					coupon_ef.setTextColor(getResources().getColor(R.color.home_title_bg));
					coupon_u.setTextColor(Color.WHITE);
					coupon_ex.setTextColor(Color.WHITE);
				} else if (position == 1) {
					coupon_ef.setTextColor(Color.WHITE);
					coupon_u.setTextColor(getResources().getColor(R.color.home_title_bg));
					coupon_ex.setTextColor(Color.WHITE);
				} else if (position == 2) {
					coupon_ef.setTextColor(Color.WHITE);
					coupon_u.setTextColor(Color.WHITE);
					coupon_ex.setTextColor(getResources().getColor(R.color.home_title_bg));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 
	 * 
	 * <p>
	 * 
	 * @Description(功能描述)滑动view
	 *               </p>
	 * @param positionIndex
	 */
	private void slideView(int positionIndex) {
		TranslateAnimation tran = new TranslateAnimation(calcPosition(currIndex), calcPosition(positionIndex), 0, 0);
		tran.setDuration(300);
		// Fill-after keeps the line at its end offset; without it the line would snap back to its
		// layout position, because the animation does not move the view itself.
		tran.setFillAfter(true);
		buttomView.startAnimation(tran);
	}

	private int calcPosition(int positionIndex) {
		// The offset is the tab width added positionIndex times, so width/3 times index; on a
		// 1080-pixel screen index 2 gives 720. Integer division drops the remainder, so on a
		// 1000-pixel screen each step is 333.
		int position = ActivityWidth / 3 ;
		int currentPosition = 0;
		for (int i = 0; i < positionIndex; i++) {
			currentPosition += position;
		}
		return currentPosition;
	}

}
