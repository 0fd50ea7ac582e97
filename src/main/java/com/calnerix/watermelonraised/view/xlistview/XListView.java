package com.calnerix.watermelonraised.view.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header (always row 0, so item positions are one ahead of the
 * adapter) and a load-more footer (the last row). Pulling the header past a threshold and letting
 * go calls onRefresh; tapping the footer, or pulling up at the end of the list, calls onLoadMore.
 */
public class XListView extends ListView {

	/** Receives the refresh and load-more requests. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The header grows 1 px for each 1.8 px of finger movement. A 108 px drag opens it 60 px.
	 */
	private static final float DRAG_RATE = 1.8f;
	private static final int STATE_PULL = 0, STATE_READY = 1, STATE_LOADING = 2;

	private IXListViewListener listener;
	private final LinearLayout headerView;
	private final TextView headerText;
	private final LinearLayout footerView;
	private final TextView footerText;
	private final int threshold;
	/**
	 * -1 means no start point yet. The first move after a release measures from itself, which
	 * gives a delta of 0.
	 */
	private float lastY = -1;
	private float pullUp;
	private int headerState = STATE_PULL;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean footerAdded;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerView = new LinearLayout(context);
		headerText = makeText(context, "下拉刷新");
		// A text height of 0 keeps the header row collapsed. The pull changes this height through
		// the layout params.
		headerView.addView(headerText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView, null, false);
		footerText = makeText(context, "查看更多");
		// The footer is at least three quarters of the threshold tall. At 60 dp that is 45 dp.
		footerText.setMinHeight(threshold * 3 / 4);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Rows are not collapsed by GONE, so each text sits in a wrapping container.
		footerView = new LinearLayout(context);
		footerView.addView(footerText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private static TextView makeText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		return tv;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, after the header, so it is always the last row.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** With refresh off the header stays collapsed (the row remains, so positions do not move). */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	/** With load-more off the footer shows nothing and takes no taps. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		loadingMore = false;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerText.setText("查看更多");
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerText.setText("查看更多");
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loadingMore) {
			return;
		}
		loadingMore = true;
		footerText.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return headerText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerText.getLayoutParams();
		lp.height = Math.max(0, height);
		headerText.setLayoutParams(lp);
		// Refreshing always shows the loading state. Ready needs a height strictly above the
		// threshold. The text is set only when the state changes.
		int state = refreshing ? STATE_LOADING : lp.height > threshold ? STATE_READY : STATE_PULL;
		if (state != headerState) {
			headerState = state;
			headerText.setText(state == STATE_LOADING ? "正在加载..." : state == STATE_READY ? "松开刷新" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header takes the move only while row 0 is visible and either the header is
			// already open or the finger moves down. Moving up while it is open shrinks it.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / DRAG_RATE));
				// Keeps the header row pinned to the top while it grows.
				setSelection(0);
				// A pull is a drag: the row under the finger must not take it as a tap.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			// Upward movement adds up only while the last row, the footer, is visible.
			if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				pullUp -= deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// A release past the threshold holds the header at threshold height until stopRefresh.
			// A shorter release collapses it.
			if (pullRefreshEnable && !refreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > threshold) {
					refreshing = true;
					setHeaderHeight(threshold);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			// A load starts only on a real release and only when the finger went up more than half
			// the threshold while at the end. At 60 dp that is 30 dp.
			if (ev.getAction() == MotionEvent.ACTION_UP && pullUp > threshold / 2f) {
				startLoadMore();
			}
			pullUp = 0;
			break;
		default:
			break;
		}
		// Every event except a pull move reaches the list, so scrolling and row taps still work.
		return super.onTouchEvent(ev);
	}
}
