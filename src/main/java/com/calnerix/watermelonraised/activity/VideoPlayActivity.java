package com.calnerix.watermelonraised.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.common.BaseActivity;

/**
 * Plays a video page: extras "name" (the title) and "url" (the page, loaded in a WebView with
 * JavaScript on).
 */
public class VideoPlayActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_video_play);
		initTile(getIntent().getStringExtra("name"));
		webView = (WebView) findViewById(R.id.video_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView instead of a browser.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// A missing or empty url leaves the WebView blank and only shows a message.
		if (TextUtils.isEmpty(url)) {
			showMsg("暂无视频！");
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the page paused while the screen is hidden. onResume resumes it.
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the page (and its sound) with the screen.
		webView.destroy();
		super.onDestroy();
	}
}
