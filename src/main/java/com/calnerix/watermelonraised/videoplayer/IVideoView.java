package com.calnerix.watermelonraised.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The app's video player view: the platform VideoView, which already offers what the screens use
 * (setVideoURI, stopPlayback, isPlaying and the prepared/completion/error listeners).
 */
public class IVideoView extends VideoView {

	/**
	 * Only passes through; all playback behaviour is the platform VideoView's.
	 */
	public IVideoView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this constructor, so XML use depends on it.
	 */
	public IVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
