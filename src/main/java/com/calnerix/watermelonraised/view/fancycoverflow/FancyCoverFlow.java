package com.calnerix.watermelonraised.view.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Cover flow: a Gallery whose items are faded, greyed, scaled down and turned the more, the
 * further they are from the centre. The full effect is reached at the action distance (in px from
 * the centre); ACTION_DISTANCE_AUTO means the distance at which an item leaves the view.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	/**
	 * MAX_VALUE is only a marker and is never used as a distance.
	 */
	public static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

	private final Camera camera = new Camera();
	private float unselectedAlpha = 1f;
	private float unselectedSaturation = 1f;
	private float unselectedScale = 1f;
	private int maxRotation = 0;
	private float scaleDownGravity = 0.5f;
	private int actionDistance = ACTION_DISTANCE_AUTO;

	public FancyCoverFlow(Context context) {
		this(context, null);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Without this, getChildStaticTransformation is not called and the items are drawn
		// untransformed.
		setStaticTransformationsEnabled(true);
	}

	/** Opacity of an item at the action distance (1 = opaque). */
	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		this.unselectedAlpha = unselectedAlpha;
		invalidate();
	}

	/** Colour saturation of an item at the action distance (0 = grey, 1 = full colour). */
	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
		invalidate();
	}

	/** Size of an item at the action distance (1 = full size). */
	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
		invalidate();
	}

	/** Turn in degrees (around the vertical axis) of an item at the action distance. */
	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
		invalidate();
	}

	/** Where items shrink towards: 0 = top, 0.5 = middle, 1 = bottom. */
	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
		invalidate();
	}

	/** Distance from the centre in px at which the full effect applies, or ACTION_DISTANCE_AUTO. */
	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
		invalidate();
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int width = child.getWidth(), height = child.getHeight();
		// Centre of the content area, e.g. width 1000 with paddings 20 and 40 gives 20 + 470 =
		// 490.
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCenter = child.getLeft() + width / 2;
		// The auto distance puts the item's edge at the view's edge, e.g. view 1000 px, item 300
		// px gives 650.
		int distance = actionDistance == ACTION_DISTANCE_AUTO ? (getWidth() + width) / 2 : actionDistance;
		// effect lies in -1..1, negative left of centre, e.g. an item 325 px right with distance
		// 650 gives 0.5. A distance of 0 or less gives no effect.
		float effect = distance <= 0 ? 0f
				: Math.max(-1f, Math.min(1f, (childCenter - center) / (float) distance));
		float amount = Math.abs(effect);

		// t is reused for every child, so earlier values are cleared first.
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		// Linear, e.g. unselectedAlpha 0.4 at amount 0.5 gives 1 - 0.5 * 0.6 = 0.7.
		t.setAlpha(1f - amount * (1f - unselectedAlpha));
		// Only children made by FancyCoverFlowAdapter can be greyed.
		if (child instanceof FancyCoverFlowAdapter.ItemWrapper) {
			((FancyCoverFlowAdapter.ItemWrapper) child).setSaturation(1f - amount * (1f - unselectedSaturation));
		}

		Matrix matrix = t.getMatrix();
		if (maxRotation != 0) {
			camera.save();
			// Items on either side of the centre turn in opposite directions.
			camera.rotateY(-effect * maxRotation);
			camera.getMatrix(matrix);
			camera.restore();
			// Camera turns about the child's top-left corner; these translations move the turn to
			// its centre.
			matrix.preTranslate(-width / 2f, -height / 2f);
			matrix.postTranslate(width / 2f, height / 2f);
		}
		float scale = 1f - amount * (1f - unselectedScale);
		if (scale != 1f) {
			// Scaling is centred horizontally and at scaleDownGravity of the height vertically.
			float pivotY = height * scaleDownGravity;
			matrix.postTranslate(-width / 2f, -pivotY);
			matrix.postScale(scale, scale);
			matrix.postTranslate(width / 2f, pivotY);
		}
		// true makes the Gallery apply t to this child on every draw.
		return true;
	}
}
