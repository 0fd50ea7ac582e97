package com.calnerix.watermelonraised.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture into the public Pictures folder and has the media scanner index it, so it shows
 * up in the gallery.
 */
public class ScannerUtils {

	/** Sub-folder of the public Pictures folder that holds the app's saved pictures. */
	private static final String APP_FOLDER = "WatermelonRaised";

	/** How the saved file is announced to the media scanner. */
	public enum ScannerType {
		/** Broadcast ACTION_MEDIA_SCANNER_SCAN_FILE with the file's uri. */
		RECEIVER,
		/** Ask MediaScannerConnection.scanFile for the file's path. */
		MEDIA
	}

	/**
	 * Writes bmp as JPEG to Pictures/WatermelonRaised/&lt;current millis&gt;.jpg, has it scanned
	 * the given way and tells the user the outcome with a toast. A null bitmap or a write error
	 * leaves no file behind and shows the failure toast.
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp, ScannerType type) {
		// Shows toasts, so it must run on a thread with a Looper, normally the main thread.
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), APP_FOLDER);
		// Two saves in the same millisecond get the same name, and the second overwrites the
		// first.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		boolean saved = false;
		// The folder is made on the first save; if it cannot be made, nothing is written and the
		// failure toast shows.
		if (bmp != null && (dir.isDirectory() || dir.mkdirs())) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// compress returns false when the bitmap cannot be encoded; quality 100 is the
				// highest JPEG quality.
				saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
				saved = false;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (!saved) {
				// A failed write may leave a partial file; deleting it keeps broken pictures out
				// of the gallery.
				file.delete();
			}
		}
		if (!saved) {
			SystemUtils.print("save image failed: " + file.getAbsolutePath());
			Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Any other type, null included, goes to MediaScannerConnection.
		if (type == ScannerType.RECEIVER) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(file)));
		} else {
			// No callback is given, so the success toast shows before indexing has finished.
			MediaScannerConnection.scanFile(context,
					new String[] { file.getAbsolutePath() },
					new String[] { "image/jpeg" }, null);
		}
		SystemUtils.print("image saved: " + file.getAbsolutePath());
		Toast.makeText(context, "图片已保存到" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
	}
}
