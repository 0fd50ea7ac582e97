package com.calnerix.watermelonraised.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.calnerix.watermelonraised.wheel.widget.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: draws the adapter's items as lines of text with the current one in the middle
 * between two lines. Dragging or flinging it vertically turns it item by item (a tap on an item
 * above or below the middle turns to that item); each change of the current item is reported to
 * every OnWheelChangedListener.
 */
public class WheelView extends View {

	/**
	 * Rows shown. At 40 dp per item the preferred height is 200 dp plus padding.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Scroller scroller;
	private final int itemHeight;
	private final int touchSlop;
	private final int minFling;
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	/** Pixels the items are drawn shifted from their resting place (positive: moved down). */
	private int scrollOffset;
	private float lastY, downY;
	private int lastScrollerY;
	private boolean moved;
	private VelocityTracker velocityTracker;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * density);
		textPaint.setTextSize(18 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(density);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		adapter = viewAdapter;
		// The reset goes straight to 0 without telling the listeners.
		currentItem = 0;
		scrollOffset = 0;
		scroller.forceFinished(true);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Turns to the item (kept within the adapter's range) and tells the listeners if it changed. */
	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		scrollOffset = 0;
		changeCurrent(index);
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeCurrent(int index) {
		int count = count();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Iterates over a copy, so a listener may add listeners during onChanged.
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	/** Shifts the items by dy px, moving the current item whenever another one passes the middle. */
	private void moveBy(int dy) {
		scrollOffset += dy;
		// Rounds the offset to the nearest whole number of items, truncating toward zero. With
		// itemHeight 80: an offset of 100 gives 1, and -30 gives 0.
		int steps = (scrollOffset + (scrollOffset > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
		// A downward shift brings earlier items to the middle, so the steps are subtracted.
		int target = Math.max(0, Math.min(count() - 1, currentItem - steps));
		// Takes off only the items really turned. At either end the leftover offset remains and is
		// clamped below. Offset 100 at item 3 becomes item 2 with offset 20.
		scrollOffset -= (currentItem - target) * itemHeight;
		changeCurrent(target);
		// At either end the wheel turns no further than half an item.
		scrollOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollOffset));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(getSuggestedMinimumWidth() + (int) (textPaint.getTextSize() * 8), widthMeasureSpec);
		int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		int count = count();
		// Items from the middle to an edge, plus two, so rows that are partly visible are still
		// drawn.
		int half = getHeight() / itemHeight / 2 + 2;
		// Moves the baseline so the text is centred on y; ascent is negative.
		float textShift = -(textPaint.ascent() + textPaint.descent()) / 2f;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			float y = centerY + (i - currentItem) * itemHeight + scrollOffset;
			float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
			textPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			// Alpha runs from 255 in the middle down to 76 at an edge or beyond.
			textPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
			CharSequence text = adapter.getItemText(i);
			canvas.drawText(text.toString(), centerX, y + textShift, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items the wheel takes no touches.
		if (count() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = downY = event.getY();
			moved = false;
			// Keeps a scrolling parent from taking the vertical drag away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - downY) > touchSlop) {
				moved = true;
			}
			moveBy((int) (event.getY() - lastY));
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int vy = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
				// A tap: turn to the item under the finger.
				float fromCenter = event.getY() - getHeight() / 2f - scrollOffset;
				setCurrentItem(currentItem + Math.round(fromCenter / itemHeight));
			} else if (Math.abs(vy) > minFling) {
				// The scroller starts at 0 and moveBy takes deltas, so the last position is reset
				// first.
				lastScrollerY = 0;
				// The limits allow one wheel length each way. moveBy still clamps at the ends.
				scroller.fling(0, 0, 0, vy, 0, 0, -itemHeight * count(), itemHeight * count());
				invalidate();
			} else {
				snap();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** Brings the current item back to rest in the middle. */
	private void snap() {
		if (scrollOffset != 0) {
			lastScrollerY = 0;
			// Animates the offset back to 0 over 200 ms. computeScroll feeds the deltas to moveBy.
			scroller.startScroll(0, 0, 0, -scrollOffset, 200);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			moveBy(y - lastScrollerY);
			lastScrollerY = y;
			if (scroller.isFinished()) {
				// After a fling the wheel settles on the nearest item. After a snap the offset is
				// 0, so this does nothing.
				snap();
			} else {
				postInvalidate();
			}
		}
	}
}
