/*
 * Shows a project's poster images in a cover-flow carousel and lets the user save the selected
 * poster to the gallery or share the project to WeChat or QQ from a bottom popup. onCreate reads
 * dealId from the intent, creates both share SDK clients, builds the views and then starts
 * GetProjectDetailTask. That task fetches the detail on a background thread and, on success, fills
 * projectBean, the share title and picture, and the carousel adapter. Selecting a carousel item
 * records its poster name in mFileName, which the save button later downloads. shareTitle and
 * sharePicUrl are set only by the detail task.
 */
package com.calnerix.watermelonraised.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.FancyCoverFlowSampleAdapter;
import com.calnerix.watermelonraised.app.App;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.http.HttpUtils;
import com.calnerix.watermelonraised.utils.ScannerUtils;
import com.calnerix.watermelonraised.utils.SystemUtils;
import com.calnerix.watermelonraised.utils.Util;
import com.calnerix.watermelonraised.view.fancycoverflow.FancyCoverFlow;
import com.calnerix.watermelonraised.view.fancycoverflow.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 项目介绍 图片
 * 
 */
public class ProjectIntroPicsActivity extends BaseActivity {

	private Context context;

	// 分享
	private PopupWindow popWindow;
	/**
	 * Inflated once in inititems and reused as the content of the popup each time it is shown;
	 * every tap on it or its share rows plays the slide-out animation before dismissing.
	 */
	private View popview;
	private RelativeLayout rlShareByWeixin, rlShareBySina, rlShareByQQ;

	private ImageButton imgbtSave, imgbtShare;
	private FancyCoverFlow fancyCoverFlow;
	private FancyCoverFlowAdapter fancyCoverFlowAdapter;

	/**
	 * Set by the carousel selection listener and turned into a download URL by the save button.
	 */
	private String mFileName;// 图片文件名字

	private Tencent mTencent;// qq
	private IWXAPI api;
	/**
	 * Taken from the "dealId" intent extra; it feeds both the share link and the detail request.
	 */
	private String dealId;

	/**
	 * Stays null until the detail task parses a successful response; the carousel gets its adapter
	 * only at that point, from this bean's posts.
	 */
	private ProjectBean projectBean;
	private String sharePicUrl, shareTitle, shareDesc, shareProUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_intro_pics);
		context = this;

		dealId = getIntent().getStringExtra("dealId");

		// The WeChat client is created and registered here, before shareWechat calls
		// isWXAppInstalled and sendReq on it.
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());

		initTile("项目介绍");
		inititems();

		// The carousel view must exist before the detail task's onPostExecute sets its adapter.
		initPics();

		shareProUrl = "http://www.crowdfund.example/item.html?dealId=" + dealId;

		// The detail loads off the main thread; its results are applied in onPostExecute on the
		// main thread.
		new GetProjectDetailTask().execute();

	}

	private void initPics() {
		fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.fcPics);

		// Unselected items are drawn at 70% scale, fully desaturated and at 0.9 alpha; the spacing
		// of -60 makes neighbours overlap the centre item, and a rotation of 0 keeps them flat.
		fancyCoverFlow.setUnselectedAlpha(0.9f);
		fancyCoverFlow.setUnselectedSaturation(0.0f);
		fancyCoverFlow.setUnselectedScale(0.7f);
		fancyCoverFlow.setSpacing(-60);
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setScaleDownGravity(0.5f);
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
		fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			    // position indexes the same posts list that was handed to the adapter, so
			    // mFileName names the poster now at the centre.
			    mFileName=projectBean.getPosts().get(position);
			    
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void inititems() {
		popview = LayoutInflater.from(this).inflate(R.layout.popwindow_share,
				null);
		rlShareByWeixin = (RelativeLayout) popview
				.findViewById(R.id.rlShareByWeixin);
		rlShareBySina = (RelativeLayout) popview
				.findViewById(R.id.rlShareBySina);
		rlShareByQQ = (RelativeLayout) popview.findViewById(R.id.rlShareByQQ);

		// Each share row runs its action, plays the slide-out animation and then dismisses the
		// popup.
		rlShareByQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showToast("qq分享");
				shareQQ();
				popview.startAnimation(AnimationUtils.loadAnimation(
						ProjectIntroPicsActivity.this, R.anim.push_bottom_out));
				popWindow.dismiss();
			}
		});
		rlShareBySina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showToast("微博分享");
				popview.startAnimation(AnimationUtils.loadAnimation(
						ProjectIntroPicsActivity.this, R.anim.push_bottom_out));
				popWindow.dismiss();
			}
		});
		rlShareByWeixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showToast("微信分享");
				shareWechat();
				popview.startAnimation(AnimationUtils.loadAnimation(
						ProjectIntroPicsActivity.this, R.anim.push_bottom_out));
				popWindow.dismiss();
			}
		});

		imgbtSave = (ImageButton) findViewById(R.id.imgbtSave);
		imgbtShare = (ImageButton) findViewById(R.id.imgbtShare);
		imgbtSave.setOnClickListener(this);
		imgbtShare.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imgbtSave:
			
		    // ImageLoader fetches the image for the selected poster name. The progress dialog
		    // opens on start and closes on each end callback (failed, complete or cancelled); only
		    // completion hands the bitmap to ScannerUtils for the gallery.
		    ImageLoader.getInstance().loadImage(HttpUtils.getImageDownloadPath(mFileName), App.instance.options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				    showProgressDialog("", "正在保存...");
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				    dismissProgressDialog();
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
				    dismissProgressDialog();
				    ScannerUtils.saveImageToGallery(ProjectIntroPicsActivity.this, loadedImage, ScannerUtils.ScannerType.MEDIA);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				    dismissProgressDialog();
				}
			});
			
			break;
		case R.id.imgbtShare:
			showShare();
			break;
		}
	}

	/** 分享弹出框 **/
	private void showShare() {
		// The popup is built once on first use and reused afterwards. A background drawable
		// together with focusable and outside-touchable settings lets a touch outside it or the
		// back key close it.
		if (popWindow == null) {
			popWindow = new PopupWindow(this);
			popWindow.setWidth(LayoutParams.MATCH_PARENT);
			popWindow.setHeight(LayoutParams.MATCH_PARENT);
			popWindow.setBackgroundDrawable(new BitmapDrawable());
			popWindow.setFocusable(true);
			popWindow.setOutsideTouchable(true);
			popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});

			// The content fills the screen, so a tap anywhere outside a share row closes the
			// popup.
			popview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popview.startAnimation(AnimationUtils.loadAnimation(
							ProjectIntroPicsActivity.this,
							R.anim.push_bottom_out));
					popWindow.dismiss();
				}
			});
		}
		// The content is set and shown on every call, at the bottom of the window, with the
		// slide-in animation.
		popWindow.setContentView(popview);
		popWindow.showAtLocation(imgbtShare, Gravity.BOTTOM, 0, 0);
		popview.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in));
		popWindow.update();
	}

	/** 微信分享 **/
	void shareWechat() {
		// Without the WeChat app installed, only a toast is shown and nothing is sent.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareProUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareTitle;
			msg.description = "我在西瓜虫发现了一个有趣的众筹项目" + shareTitle;
			// The thumbnail is the launcher icon, encoded to bytes.
			msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(
					getResources(), R.drawable.ic_launcher), true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// WXSceneSession sends the link to a chat session.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	}

	private String buildTransaction(final String type) {
		// A type of "webpage" yields "webpage" followed by the current millisecond count; a null
		// type yields the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/** QQ分享 **/
	private void shareQQ() {
		Bundle params = new Bundle();
		// This is a default link share: title, summary, target URL, image URL and app name.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, "我在西瓜虫发现了一个非常棒的众筹——"+ shareTitle);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareDesc);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareProUrl);
		// The image URL is built from the project's deal image through HttpUtils.
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, HttpUtils.getImageDownloadPath(sharePicUrl));
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "西瓜虫");
		doShareToQQ(params);
	}

	private void doShareToQQ(final Bundle params) {
		// The share call is posted to the SDK's main-thread handler and is skipped when mTencent
		// is null.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(ProjectIntroPicsActivity.this, params,
							qqShareListener);
				}
			}
		});
	}

	/**
	 * Only logs the outcome; onActivityResult also routes results here.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			SystemUtils.print("onCancel: ");
		}

		@Override
		public void onComplete(Object response) {
			SystemUtils.print("onComplete: " + response.toString());
		}

		@Override
		public void onError(UiError e) {
			SystemUtils.print("onError: " + e.errorMessage);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10103 is passed on to the QQ SDK, which reports the result to
		// qqShareListener.
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqShareListener);
		}
	}

	public class GetProjectDetailTask extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// The params are unused; the raw response body, or null, goes to onPostExecute.
			return HttpData.detailPage(dealId);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("", "正在加载...");

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before parsing, so it closes on every outcome.
			dismissProgressDialog();

			// A null body means the request itself failed. A malformed body shows the same failure
			// message.
			if (result == null) {
				showMsgFail();
			} else {

				try {
					JSONObject jsonObject = new JSONObject(result);
					// optString gives an empty string for a missing key, so a missing state falls
					// to the failure branch.
					final String status = jsonObject.optString("state");
					String msg = jsonObject.optString("msg");
					if (status.equals("success")) {

						// "object" holds a JSON string that is parsed again; its "requestData"
						// string is what ProjectBean parses.
						JSONObject object = new JSONObject(
								jsonObject.optString("object"));

						projectBean = new ProjectBean()
								.parseData(object.optString("requestData"));

						sharePicUrl = projectBean.getDealImage();
						shareTitle = projectBean.getName();// 项目名称

						// The adapter receives the same posts list that the selection listener
						// reads by position.
						fancyCoverFlow
								.setAdapter(new FancyCoverFlowSampleAdapter(
										ProjectIntroPicsActivity.this,
										projectBean.getPosts()));

					} else {
						showMsgFail();
					}
				} catch (JSONException e) {
					// A malformed body shows the same failure message as a failed request.
					e.printStackTrace();
					showMsgFail();
				}
			}
		}
	}

}
