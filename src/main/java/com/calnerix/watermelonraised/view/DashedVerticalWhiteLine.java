/*
 * Same dashed vertical line as the gray variant, drawn in white: size is stored on change, the
 * stroke matches the view's width, and onDraw paints dash-gap pairs down the height.
 */
package com.calnerix.watermelonraised.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calnerix.watermelonraised.R;

/**
 * 绘制垂直虚线
 */
public class DashedVerticalWhiteLine extends View {

	private Paint paint;
	private int width;
	private int height;
	private int dash;

	public DashedVerticalWhiteLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DashedVerticalWhiteLine(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);// 画笔
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(context.getResources().getColor(R.color.white));

		float scale = context.getResources().getDisplayMetrics().density;
		// 2dp rounded to whole pixels, e.g. density 2.0 gives 4px.
		dash = (int) (2 * scale + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until the view is taller than 5px.
		if (height > 5) {
			// 画一段长度为 dash 的线，再留出等长的空白
			for (int i = 0; i < height; i += dash) {
				// x is 0 and the stroke is centred there, so half its width lies left of the view;
				// each pass advances i by two dashes.
				canvas.drawLine(0, i, 0, i + dash, paint);
				i += dash;
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
		paint.setStrokeWidth(width);
		postInvalidate();
	}

}
