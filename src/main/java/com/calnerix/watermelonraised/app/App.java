package com.calnerix.watermelonraised.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.calnerix.watermelonraised.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * The application object (manifest android:name ".app.App"). Holds the running instance for code
 * that has no Context at hand, sets up the image loader and the two shared display options.
 */
public class App extends Application {

	/**
	 * Set in onCreate. It is null until the application object has been created.
	 */
	public static App instance;

	/** Posters and pictures: loading_default while loading, for an empty path and on failure. */
	public static DisplayImageOptions options;

	/** Avatars and small pictures: the same placeholder, drawn with slightly rounded corners. */
	public static DisplayImageOptions avatarOptions;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Runs here so the loader and the options exist before any activity shows an image.
		initImageLoader(this);
	}

	public static App getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	private static void initImageLoader(Context context) {
		// Three loading threads. Only one size of each image is cached in memory, so a new size
		// pushes out the old one.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.build();
		// A second init is skipped, so the first config stays in use.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(config);
		}

		// RGB_565 takes two bytes per pixel with no alpha: a 1000x1000 poster needs 2 MB instead
		// of 4 MB.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_default)
				.showImageForEmptyUri(R.drawable.loading_default)
				.showImageOnFail(R.drawable.loading_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// The corner radius is 8 pixels.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_default)
				.showImageForEmptyUri(R.drawable.loading_default)
				.showImageOnFail(R.drawable.loading_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(8))
				.build();
	}
}
