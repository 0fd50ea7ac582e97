/*
 * Two-tab screen that hosts two fragments in a NoScrollViewPager, with boy_ly and girl_ly acting
 * as the tab headers. A header tap recolors the headers and switches the page. The page-change
 * listener recolors on selection as well, so tapping and switching pages from code keep the
 * highlight in step. The screen opens on the second fragment. Results for request code 10103 are
 * forwarded to the Tencent SDK with a static listener that only prints the outcome.
 */
package com.calnerix.watermelonraised.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.FragmentPaperViewAdapater;
import com.calnerix.watermelonraised.fragmet.BoyBoardcastFragment;
import com.calnerix.watermelonraised.fragmet.GirlBoardcastFragment;
import com.calnerix.watermelonraised.utils.SystemUtils;
import com.calnerix.watermelonraised.view.scrollviewpager.NoScrollViewPager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class PanxiBroadcastActivity extends FragmentActivity implements View.OnClickListener{
	private NoScrollViewPager viewPager;
	private TextView tvTitle;
	private ImageButton btBack;
	private LinearLayout boy_ly;
	private LinearLayout girl_ly;
	private TextView boy_text;
	private TextView girl_text;
	private ArrayList<Fragment> mainFragments;
	private FragmentPaperViewAdapater adapterFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broadcast_panxi);
		initView();
	}
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("来斯秀");
		btBack = (ImageButton) findViewById(R.id.btBack);
		btBack.setOnClickListener(this);
		boy_ly= (LinearLayout) findViewById(R.id.boy_ly);
		girl_ly= (LinearLayout) findViewById(R.id.girl_ly);
		boy_text= (TextView) findViewById(R.id.boy_text);
		girl_text= (TextView) findViewById(R.id.girl_text);
		viewPager = (NoScrollViewPager) findViewById(R.id.main_pager);
		boy_ly.setOnClickListener(this);
		girl_ly.setOnClickListener(this);
		// The list order fixes the page indexes: index 0 is BoyBoardcastFragment and index 1 is
		// GirlBoardcastFragment, matching the tab ids handled in onClick.
		mainFragments = new ArrayList<Fragment>();
		mainFragments.add(new BoyBoardcastFragment());
		mainFragments.add(new GirlBoardcastFragment());
		adapterFragment = new FragmentPaperViewAdapater(getSupportFragmentManager()); 
		adapterFragment.setFragments(mainFragments);
		viewPager.setAdapter(adapterFragment);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// With two pages, position 0 highlights the first header and any other position
				// the second.
				if (position == 0 ) {
					checkBoyLy();
				}else {
					checkGirlLy();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// The listener is attached before this call, so the initial move to page 1 goes through
		// onPageSelected like any later change.
		viewPager.setCurrentItem(1);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.boy_ly:
			checkBoyLy();
			// Recoloring happens before the page switch. When the page actually changes,
			// onPageSelected applies the same colors again.
			viewPager.setCurrentItem(0);
			break;
		case R.id.girl_ly:
			checkGirlLy();
			viewPager.setCurrentItem(1);
			break;
		case R.id.btBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The selected header gets a black background with blue text, and the other gets bg_light with
	 * text_dark. checkGirlLy mirrors this with yellow text.
	 */
	void checkBoyLy(){
		boy_ly.setBackgroundColor(getResources().getColor(R.color.black));
		boy_text.setTextColor(getResources().getColor(R.color.text_blue));
		girl_ly.setBackgroundColor(getResources().getColor(R.color.bg_light));
		girl_text.setTextColor(getResources().getColor(R.color.text_dark));
	}
	
	void checkGirlLy(){
		boy_ly.setBackgroundColor(getResources().getColor(R.color.bg_light));
		girl_ly.setBackgroundColor(getResources().getColor(R.color.black));
		girl_text.setTextColor(getResources().getColor(R.color.text_yellow));
		boy_text.setTextColor(getResources().getColor(R.color.text_dark));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10103 is passed to Tencent.onActivityResultData, with the shared
		// listener. Other results are ignored here.
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data,qqShareListener);
		}
	}
	/**
	 * Static, so every instance of this screen shares one listener. Each callback only prints, and
	 * onComplete calls toString on the response it receives.
	 */
	public static IUiListener qqShareListener = new IUiListener() {  
	    @Override  
	    public void onCancel() {  
	       SystemUtils.print("onCancel: ");  
	    }  
	    @Override  
	    public void onComplete(Object response) {  
	    SystemUtils.print("onComplete: " + response.toString());  
	    }  
	    @Override  
	    public void onError(UiError e) {  
	    SystemUtils.print("onError: " + e.errorMessage);  
	    }  
	};
}
