package com.calnerix.watermelonraised.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap helper for the share thumbnails handed to WeChat.
 */
public class Util {

	/**
	 * Compresses bmp as PNG (lossless, quality ignored) and returns the bytes. With needRecycle the
	 * bitmap is recycled afterwards and must not be used again by the caller.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// bmp must not be null.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling is fine here, because compress has already written every byte into output.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
