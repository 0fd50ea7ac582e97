/*
 * Shows a broadcast detail screen: a header with a cover image, a play button and a video area
 * above a paged comment list, plus a panel for writing a comment. The deal id, image path and a
 * page URL come from the launching intent. Tapping play plays an already known direct video URL in
 * the IVideoView, or else loads the page URL into a WebView; when that page finishes, injected
 * JavaScript returns the first video element's src through a JavaScript prompt, which is stored
 * and played directly. GetCommentsTask loads comment pages using the shared mPage and isClear
 * fields, and CommentTask posts a new comment.
 */
package com.calnerix.watermelonraised.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.CommentBoardcastAdapter;
import com.calnerix.watermelonraised.app.App;
import com.calnerix.watermelonraised.bean.CommentBean;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.http.HttpUtils;
import com.calnerix.watermelonraised.model.UserInfo;
import com.calnerix.watermelonraised.utils.SystemUtils;
import com.calnerix.watermelonraised.videoplayer.IVideoView;
import com.calnerix.watermelonraised.view.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.open.utils.ThreadManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PanxiBroadcastDetailActivity extends BaseActivity {

	private CommentBoardcastAdapter adapter;
	private ImageView broadcast_pic;
	/**
	 * vv and videowebview belong to this instance: initView looks them up in its own header.
	 */
	private IVideoView vv;
	private View commentInput;
	private EditText etCommentInput, etComment;
	ImageView play;
	private XListView comment_lv;
	/**
	 * dealId keys both comment requests, proVideoUrl is the page to load in the WebView, and
	 * videoUrl stays null until a src has been pulled out of that page.
	 */
	private String dealId, videoUrl, proVideoUrl;
	String image;
	
	private WebView videowebview;
	
	/**
	 * mPage is a 1-based page number sent as a string; isClear marks a refresh, which turns off
	 * the page rollback in GetCommentsTask.
	 */
	private int mPage = 1;
	private boolean isClear = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panxi_broadcast_detail);
		// Any extra may be missing; the play handler checks proVideoUrl and videoUrl before using
		// them.
		dealId = getIntent().getStringExtra("dealId");
		image = getIntent().getStringExtra("image");
		proVideoUrl = getIntent().getStringExtra("videoUrl");
		initView();
	}

	private void initView() {
		initTile("潘西播报");
		comment_lv = (XListView) findViewById(R.id.panxi_comment_list);
		adapter = new CommentBoardcastAdapter(this);
		comment_lv.setAdapter(adapter);
		commentInput = findViewById(R.id.commentInput);
		etCommentInput = (EditText) findViewById(R.id.etCommentInput);
		etComment = (EditText) findViewById(R.id.etComment);
		etComment.setOnClickListener(this);
		findViewById(R.id.tvCancel).setOnClickListener(this);
		findViewById(R.id.tvEnsure).setOnClickListener(this);
		getHeadView();
		comment_lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
			public void onRefresh() {
                // A refresh always asks for page 1 and sets isClear, so a failed refresh leaves
                // mPage at 1 rather than rolling it back.
                mPage = 1;
                isClear = true;
                new GetCommentsTask().execute();
            }

            @Override
			public void onLoadMore() {
                // mPage is advanced before the request. If the page comes back empty or the
                // request fails, mPage is rolled back, so the next load-more asks for the same page
                // again.
                mPage += 1;
                isClear = false;
                new GetCommentsTask().execute();
            }
        });
		// The first load runs with mPage 1 and isClear false, so a failure rolls mPage back to 0
		// and the next load-more asks for page 1 again.
		new GetCommentsTask().execute();
	}

	void getHeadView() {
		View headView = LayoutInflater.from(this).inflate(R.layout.headview_panxi_broadcast, null);
		comment_lv.addHeaderView(headView);
		broadcast_pic = (ImageView) headView.findViewById(R.id.broadcast_pic);
		play = (ImageView) headView.findViewById(R.id.broadcast_play);
		play.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(HttpUtils.getImageDownloadPath(image), broadcast_pic, App.instance.options);
		initVV(headView);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.etComment:// 插入、编辑类容
			// Shows the input panel and moves focus to its own field; etComment only acts as the
			// trigger.
			commentInput.setVisibility(View.VISIBLE);
			etCommentInput.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.tvCancel:
			commentInput.setVisibility(View.GONE);
			// Clearing the text means the panel opens empty next time after a cancel.
			etCommentInput.setText("");
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(etCommentInput.getWindowToken(), 0);
			break;
		case R.id.tvEnsure:// 确定评论
			String text = etCommentInput.getText().toString();
			// Only an empty string is skipped; text made of spaces is still sent.
			if (!TextUtils.isEmpty(text))
				new CommentTask().execute(text);
			break;
		case R.id.broadcast_play:
			if (TextUtils.isEmpty(proVideoUrl)) {
				SystemUtils.print("proVideoUrl -- null");
			}else {
				// An empty videoUrl means no src has been pulled from the page yet, so the page is
				// loaded and its onPageFinished step does the extraction. Later taps replay the
				// stored URL without reloading the page.
				if (TextUtils.isEmpty(videoUrl)) {
					videowebview.setVisibility(View.VISIBLE);
					SystemUtils.print("proVideoUrl -- "+proVideoUrl);
					videowebview.loadUrl(proVideoUrl);
				}else {
					vv.setVisibility(View.VISIBLE);
					// Stopping first resets any playback in progress before the source is swapped.
					vv.stopPlayback();
					Uri uri = Uri.parse(videoUrl);
					vv.setVideoURI(uri);
					videowebview.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}
	void initVV(View view) {
		vv = (IVideoView) view.findViewById(R.id.broadcast_video_player);
		// On a playback error the video is stopped and a dialog that cannot be cancelled is shown;
		// its button stops playback again.
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				vv.stopPlayback();
				new AlertDialog.Builder(PanxiBroadcastDetailActivity.this).setTitle("播放出错").setMessage("视频链接错误，请检查!")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								vv.stopPlayback();
							}
						}).setCancelable(false).show();
				return false;
			}
		});
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When the video ends, its view is hidden so only the cover image and play button
				// remain.
				vv.setVisibility(View.GONE);
			}
		});
		SystemUtils.print("init vv");
		initwidget(view);
	}
	
	@SuppressLint({ "SdCardPath", "SetJavaScriptEnabled" })
	private void initwidget(View view) {
		videowebview = (WebView)view.findViewById(R.id.video_webview);// 资源网页
		WebSettings ws = videowebview.getSettings();
		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setSavePassword(true);
		ws.setSaveFormData(true);
		ws.setJavaScriptEnabled(true);
		ws.setGeolocationEnabled(true);// 启用地理定位          
		// Geolocation data is kept in the app's private "databases" directory.
		ws.setGeolocationDatabasePath(getDir("databases", MODE_PRIVATE).getPath());
		ws.setDomStorageEnabled(true);// 开启DomStorage缓存
		// The same localObj receives every src that the injected prompt sends.
		final InJavaScriptLocalObj localObj = new InJavaScriptLocalObj();
		videowebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				// Only prompts whose message is "local_obj" are taken over: defaultValue carries
				// the video src, and confirm() ends the prompt without showing a dialog. All other
				// prompts get the default handling.
				if ("local_obj".equals(message)) {
					localObj.showSource(defaultValue);
					result.confirm();
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
		videowebview.setWebViewClient(new VideoWebViewClient());
		SystemUtils.print("init widget");
	}
	public class VideoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {//当打开一个链接的时候，会先调用这个方法
			SystemUtils.print("webviewtes shouldOverrideUrlLoading: "+ url);
			// Returning false lets the WebView load each link itself.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			SystemUtils.print("onPageStarted onReceivedError");
			// Hiding the WebView after an error leaves videoUrl unchanged, so the next tap on play
			// tries the page again.
			videowebview.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			SystemUtils.print("onPageStarted" + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			SystemUtils.print("onPageFinished>>>>>>" + url);
			// This runs after every finished page. If the page has no video element, indexing [0]
			// gives undefined and reading .src throws, so prompt is never called and nothing
			// changes.
			view.loadUrl("javascript:prompt(\"local_obj\", document.getElementsByTagName(\"video\")[0].src);");
			super.onPageFinished(view, url);
		}
	}
	
	final class InJavaScriptLocalObj {
		/**
		 * The src is stored at once, but the view changes are posted to the main handler, because
		 * this call comes from the WebView's callback.
		 */
		public void showSource(final String html) {
			SystemUtils.print("html --- "+html);
			videoUrl = html;
			ThreadManager.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					// An empty src only hides the WebView; videoUrl then stays empty, so the next
					// tap reloads the page.
					if (!TextUtils.isEmpty(html)) {
						vv.setVisibility(View.VISIBLE);
						vv.stopPlayback();
						Uri uri = Uri.parse(html);
						vv.setVideoURI(uri);
					}
					videowebview.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * 获取评论列表
	 */
	public class GetCommentsTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each request shows a progress dialog, and onPostExecute dismisses it before doing
			// anything else.
			showProgressDialog("", "正在加载...");
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpData.getComments(dealId, mPage+"");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
            // Both indicators are stopped because this task serves the first load, refresh and
            // load-more alike.
            comment_lv.stopLoadMore();
            comment_lv.stopRefresh();
			if (result == null) {
				// A null result counts as a failed request; only a load-more gives back its page
				// number.
				if (!isClear) mPage--;
				showMsg("访问失败！");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("state");
					String msg = jsonObject.optString("msg");
					// optString returns "" when a key is missing, so a reply without "state" is
					// handled as a failure and its message may be empty.
					if (!status.equals("success")) {
						if (!isClear) mPage--;
						showMsg(msg);
					} else {
						String object = jsonObject.optString("object");
						ArrayList<CommentBean> list = new CommentBean().parseList(object);
						if (list != null && list.size() > 0) {
							// isClear is passed along so the adapter can tell a refresh from an
							// appended page.
							adapter.setData(list, isClear);
						} else {
							if (!isClear) mPage--;
							showMsg("没有更多数据！");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (!isClear) mPage--;
					showMsg("访问失败！");
				}
			}

		}
	}

	/**
	 * 评论
	 */
	public class CommentTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			UserInfo user = UserInfo.getInstance();
			// The comment is sent with the current user's id and nickname from the UserInfo
			// singleton, and params[0] holds the text that onClick checked for emptiness.
			return HttpData.comment(dealId, user.getUserId(), user.getUserNickName(), params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null)
				showMsg("请求失败！");
			else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("state");
					String msg = jsonObject.optString("msg");
					// On success the keyboard is hidden, the field is cleared and the panel is
					// closed; the list is not reloaded, so the new comment appears only after a
					// refresh.
					if (!status.equals("success"))
						showMsg(msg);
					else {
						// 评论成功
						InputMethodManager imm3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm3.hideSoftInputFromWindow(etCommentInput.getWindowToken(), 0);
						etCommentInput.setText("");
						commentInput.setVisibility(View.GONE);
						showMsg("评论成功！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that cannot be parsed shows the same message as a null result.
					showMsg("请求失败！");
				}
			}

		}
	}

}
