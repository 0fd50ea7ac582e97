package com.calnerix.watermelonraised.view.fancycoverflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;

/**
 * Adapter base for FancyCoverFlow: subclasses make each item in getCoverFlowItem, and getView
 * wraps it in a frame that can draw it with reduced colour saturation (set by the cover flow).
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	/**
	 * Makes the view of one item. reusableView is a view this method returned earlier (or null),
	 * which may be filled again and returned.
	 */
	public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ItemWrapper wrapper;
		View reusable = null;
		// Only wrappers made here are reused, and their single child is offered for refilling.
		if (convertView instanceof ItemWrapper) {
			wrapper = (ItemWrapper) convertView;
			reusable = wrapper.getChildAt(0);
		} else {
			wrapper = new ItemWrapper(parent.getContext());
		}
		View item = getCoverFlowItem(position, reusable, parent);
		// The same view returned is already in the wrapper with its size set.
		if (item != reusable) {
			// The wrapper takes the item's size; the item then fills the wrapper.
			ViewGroup.LayoutParams lp = item.getLayoutParams();
			// The wrapper always holds exactly one child, which getChildAt(0) relies on.
			wrapper.removeAllViews();
			// Gallery.LayoutParams, because the wrapper's parent is the Gallery.
			wrapper.setLayoutParams(new Gallery.LayoutParams(
					lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT,
					lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
			wrapper.addView(item, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return wrapper;
	}

	/** Frame around one cover flow item; draws it through a saturation colour filter. */
	static class ItemWrapper extends FrameLayout {
		private final Paint paint = new Paint();
		private final ColorMatrix colorMatrix = new ColorMatrix();
		private float saturation = 1f;

		ItemWrapper(Context context) {
			super(context);
		}

		/** 1 = full colour, 0 = grey. */
		void setSaturation(float saturation) {
			// An unchanged value skips making a new filter, which would otherwise happen for every
			// draw.
			if (saturation == this.saturation) {
				return;
			}
			this.saturation = saturation;
			colorMatrix.setSaturation(saturation);
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// Full colour draws directly and skips the cost of an offscreen layer.
			if (saturation >= 1f) {
				super.dispatchDraw(canvas);
				return;
			}
			// The children are drawn into a layer that is then put on screen through the paint's
			// filter, so the whole item is greyed together.
			int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
			super.dispatchDraw(canvas);
			canvas.restoreToCount(count);
		}
	}
}
