/*
 * Turns a vertical drag at the child's top or end into a scroll of this whole view, so a bar laid
 * out just outside its bounds comes into sight. A release past one bar height pins that bar open
 * and starts a refresh. onInterceptTouchEvent decides when a drag belongs to this view rather than
 * to the child. onTouchEvent then follows the drag with scrollTo, and on lift either pins the bar
 * and calls the listener or scrolls back to zero. pullMode tracks the gesture in progress and
 * refreshing the side that is loading; only finishRefresh, reached through the matching complete
 * method, lets canPull accept a new pull.
 */
package com.calnerix.watermelonraised.view.pulltorefreshview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container around one scrolling child (a ScrollView in the layouts) that adds a header
 * above it and a footer below it. Pulling down while the child is at its top reveals the header
 * and, past the header's height, calls OnHeaderRefreshListener; pulling up while the child is at
 * its end does the same with the footer and OnFooterRefreshListener. The header and footer stay
 * shown until onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class IPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(IPullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(IPullToRefreshView view);
	}

	/**
	 * Codes shared by pullMode (the drag in progress) and refreshing (the bar held open); a
	 * non-NONE refreshing makes canPull refuse every pull.
	 */
	private static final int NONE = 0, HEADER = 1, FOOTER = 2;

	/**
	 * 60 dp scaled by screen density (180 px at density 3.0); it is both each bar's height and the
	 * scrolled distance a release must reach to start a refresh.
	 */
	private final int barHeight;
	private final int touchSlop;
	private TextView headerView;
	private TextView footerView;
	private View content;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	/**
	 * Reference Y for the current drag; it is reset when interception begins, so the pull is
	 * measured from that point and not from the original touch.
	 */
	private float downY;
	private int pullMode = NONE;
	private int refreshing = NONE;

	public IPullToRefreshView(Context context) {
		this(context, null);
	}

	public IPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		barHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the bars are added, so child 0 is the inflated content; the header then goes
		// in at index 0 and the footer at the end.
		content = getChildAt(0);
		headerView = makeBar("下拉刷新");
		footerView = makeBar("上拉加载更多");
		addView(headerView, 0);
		addView(footerView);
	}

	private TextView makeBar(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		return tv;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		headerView.setText("下拉刷新");
		finishRefresh();
	}

	public void onFooterRefreshComplete() {
		footerView.setText("上拉加载更多");
		finishRefresh();
	}

	private void finishRefresh() {
		refreshing = NONE;
		pullMode = NONE;
		scrollTo(0, 0);
	}

	// The content fills this view; header and footer sit just outside it and are scrolled in.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until inflation finishes, the content and bars are not set, so plain LinearLayout
		// measuring is used.
		if (content == null || headerView == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Only the content sets this view's size; the bars get the full width and barHeight but
		// add nothing, since they are laid out outside the bounds.
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
		int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		int barW = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int barH = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY);
		headerView.measure(barW, barH);
		footerView.measure(barW, barH);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (content == null || headerView == null) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		int w = r - l, h = b - t;
		// The header sits above y 0 and the footer below h, both out of sight until the scroll
		// moves; a scrollY of -barHeight shows the whole header.
		headerView.layout(0, -barHeight, w, 0);
		content.layout(0, 0, w, h);
		footerView.layout(0, h, w, h + barHeight);
	}

	private boolean canPull(int mode) {
		if (content == null || refreshing != NONE) {
			return false;
		}
		if (mode == HEADER) {
			// canScrollVertically(-1) being false means the child is at its top, so a downward
			// drag can only be a pull; the footer case tests the end with +1.
			return headerListener != null && !content.canScrollVertically(-1);
		}
		return footerListener != null && !content.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullMode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// The drag must pass the touch slop in a pullable direction first, so small moves and
			// scrolls the child can still do stay with the child.
			if (dy > touchSlop && canPull(HEADER)) {
				pullMode = HEADER;
			} else if (dy < -touchSlop && canPull(FOOTER)) {
				pullMode = FOOTER;
			}
			if (pullMode != NONE) {
				// Restarting from here keeps the bar from jumping by the slop already travelled.
				downY = ev.getY();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Half the finger's travel, so the bar follows at half speed: a 240 px drag shows 120
			// px.
			float pull = (ev.getY() - downY) / 2f;
			if (pullMode == NONE) {
				// Chooses the mode when moves reach this view without passing through
				// interception.
				pullMode = pull > 0 && canPull(HEADER) ? HEADER : pull < 0 && canPull(FOOTER) ? FOOTER : NONE;
			}
			if (pullMode == HEADER) {
				// Clamped at zero, so moving back past the start point does not bring the footer
				// in during a header pull.
				int d = (int) Math.max(0, pull);
				scrollTo(0, -d);
				headerView.setText(d >= barHeight ? "松开刷新" : "下拉刷新");
			} else if (pullMode == FOOTER) {
				int d = (int) Math.max(0, -pull);
				scrollTo(0, d);
				footerView.setText(d >= barHeight ? "松开加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int shown = Math.abs(getScrollY());
			int mode = pullMode;
			pullMode = NONE;
			// Only a real lift past a full bar height starts a refresh; a cancel or a shorter pull
			// falls through.
			if (mode != NONE && shown >= barHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				refreshing = mode;
				if (mode == HEADER) {
					scrollTo(0, -barHeight);
					headerView.setText("正在刷新...");
					headerListener.onHeaderRefresh(this);
				} else {
					scrollTo(0, barHeight);
					footerView.setText("正在加载...");
					footerListener.onFooterRefresh(this);
				}
			} else if (refreshing == NONE) {
				scrollTo(0, 0);
			}
			return true;
		default:
			return true;
		}
	}
}
