package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the outside LargeImageView library (com.shizhefei.view.largeimage): a view that
 * shows the image decoded from the stream given to setImage(InputStream), scaled to its width.
 * Only the members the app calls.
 */
public class LargeImageView extends ImageView {

	public LargeImageView(Context context) {
		this(context, null);
	}

	public LargeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdjustViewBounds(true);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/** Decodes the whole stream into a bitmap and shows it; the stream is closed afterwards. */
	public void setImage(InputStream inputStream) {
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		setImageBitmap(bitmap);
	}
}
