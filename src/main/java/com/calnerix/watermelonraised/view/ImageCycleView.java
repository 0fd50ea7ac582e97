/*
 * Copies the caller's urls and titles into its own lists, rebuilds one dot per url and installs a
 * fresh adapter whose pages read those lists. Every page change, by swipe or by timer, runs
 * showPageInfo to update the title and dot colours. Automatic moves run as a self-reposting
 * runnable on the main-thread handler; startCycle and stopCycle, called on touch, attach and
 * detach, keep at most one of them pending.
 */
package com.calnerix.watermelonraised.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Banner: shows the given image urls in a ViewPager (loaded with Universal Image Loader), with the
 * current page's title and a row of dots at the bottom. It moves on to the next picture every few
 * seconds while it is attached and not being touched; a tap on a picture goes to the listener.
 */
public class ImageCycleView extends FrameLayout {

	/** Receives taps on the banner's pictures. */
	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);
	}

	/**
	 * Gap between automatic moves, and also the wait before the first one.
	 */
	private static final long CYCLE_DELAY_MS = 3000;

	private final ViewPager pager;
	private final TextView titleView;
	private final LinearLayout dots;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<String> urls = new ArrayList<String>();
	private final ArrayList<String> titles = new ArrayList<String>();
	private ImageCycleViewListener listener;
	/**
	 * Set from the int flag in setImageResources; startCycle reads it before posting anything.
	 */
	private boolean autoCycle;

	private final Runnable cycleRunnable = new Runnable() {
		@Override
		public void run() {
			// Wraps around: with 3 urls, page 2 moves to (2 + 1) % 3 = 0, the first page again.
			if (urls.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size(), true);
			}
			// Reposts itself even when there is only one url, so the chain runs until stopCycle or
			// startCycle removes it.
			handler.postDelayed(this, CYCLE_DELAY_MS);
		}
	};

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
		int pad = dp(6);
		bar.setPadding(pad * 2, pad, pad * 2, pad);
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		// Zero width with weight 1 gives the title all the room left over after the dots.
		bar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		dots = new LinearLayout(context);
		bar.addView(dots);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageInfo(position);
			}
		});
	}

	/**
	 * Sets the pictures: urls and their titles (same order), the tap listener, and autoCycle
	 * (non-zero: move on by itself every few seconds; 0: only by swiping).
	 */
	public void setImageResources(ArrayList<String> imageUrls, ArrayList<String> imageTitles,
			ImageCycleViewListener imageCycleViewListener, int autoCycle) {
		urls.clear();
		titles.clear();
		if (imageUrls != null) {
			urls.addAll(imageUrls);
		}
		if (imageTitles != null) {
			titles.addAll(imageTitles);
		}
		listener = imageCycleViewListener;
		// Any non-zero value turns the automatic moves on.
		this.autoCycle = autoCycle != 0;
		dots.removeAllViews();
		for (int i = 0; i < urls.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
			lp.leftMargin = dp(5);
			dots.addView(dot, lp);
		}
		// Each call installs a new adapter, so the pages are made again from the new lists.
		pager.setAdapter(new CyclePagerAdapter());
		showPageInfo(0);
		startCycle();
	}

	private void showPageInfo(int position) {
		// There may be fewer titles than urls; a page without one shows an empty title.
		titleView.setText(position < titles.size() ? titles.get(position) : "");
		for (int i = 0; i < dots.getChildCount(); i++) {
			// The current page's dot is white and the rest grey, e.g. position 1 of 3 gives grey,
			// white, grey.
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == position ? Color.WHITE : Color.GRAY);
			dots.getChildAt(i).setBackgroundDrawable(d);
		}
	}

	private void startCycle() {
		// Removing the pending move first keeps at most one in the queue, however often this runs.
		handler.removeCallbacks(cycleRunnable);
		// With zero or one url no move is posted.
		if (autoCycle && urls.size() > 1) {
			handler.postDelayed(cycleRunnable, CYCLE_DELAY_MS);
		}
	}

	private void stopCycle() {
		handler.removeCallbacks(cycleRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// No automatic move while a finger is on the banner.
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			stopCycle();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startCycle();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping the cycle before detaching keeps the handler from moving pages while the view
		// is off screen.
		stopCycle();
		super.onDetachedFromWindow();
	}

	private int dp(int value) {
		// Converts dp to px, rounded to the nearest pixel: 7 dp at density 1.5 gives (int)(10.5 +
		// 0.5) = 11.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class CyclePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The page index is captured here and handed to the listener as an index into urls.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onImageClick(position, v);
					}
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage(urls.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
