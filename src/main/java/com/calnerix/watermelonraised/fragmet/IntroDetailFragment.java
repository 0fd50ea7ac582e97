/*
 * Loads one project's detail from the server and fills a detail screen with it. onCreateView binds
 * every view first and then starts GetProjectDetailTask. The task fetches JSON off the main
 * thread, then on the main thread checks "state", unwraps "object" and then "requestData" into a
 * ProjectBean, and writes its fields into the bound views. The description image arrives later
 * through Universal Image Loader and is handed to a LargeImageView. The success bar and percentage
 * are worked out from the bean's two support counts.
 */
package com.calnerix.watermelonraised.fragmet;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.http.HttpUtils;
import com.calnerix.watermelonraised.utils.SystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.shizhefei.view.largeimage.LargeImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one project's detail page, fetched from HttpData.detailPage by the deal id passed to the
 * constructor, or else by the host screen's "dealId" extra.
 */
public class IntroDetailFragment extends BaseFragment {
	
	private View rootview;
	private TextView tvArea,tvName,tvTime,tvTarget,tvContent,
		tvSuccess,tvTotalDays,tvRestDays,tvSuccessRate;
	DisplayImageOptions options;
	
	private LargeImageView descImage;
	private ProgressBar succesRateBar;
	private RatingBar ratingBar;
	
	private String mDealId;
	
	/**
	 * The no-arg constructor the system recreates the fragment with; the id then comes from the
	 * host screen's "dealId" extra.
	 */
	public IntroDetailFragment() {
	}

	public IntroDetailFragment(String dealId) {
		mDealId = dealId;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated view is kept in a field and reused if onCreateView runs again, but the
		// views are still looked up and the task restarted on every call.
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.fragment_intro_detail, null);
		}
		
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4. ImageScaleType.NONE keeps the
		// image at full size for the large-image view. Both cache flags let a reopened page reuse
		// the download.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loading_default)
				.showImageOnFail(R.drawable.loading_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		tvArea = (TextView) rootview.findViewById(R.id.tvArea);
		tvName = (TextView) rootview.findViewById(R.id.tvName);
		tvTime = (TextView) rootview.findViewById(R.id.tvTime);
		tvTarget = (TextView) rootview.findViewById(R.id.tvTarget);
		tvContent = (TextView) rootview.findViewById(R.id.tvContent);
		tvSuccess = (TextView) rootview.findViewById(R.id.success);
		tvTotalDays = (TextView) rootview.findViewById(R.id.total_days);
		tvRestDays = (TextView) rootview.findViewById(R.id.rest_days);
		tvSuccessRate = (TextView) rootview.findViewById(R.id.success_rate);
		
		ratingBar = (RatingBar) rootview.findViewById(R.id.ratingBar); 
		
		descImage = (LargeImageView) rootview.findViewById(R.id.desc_image);
		succesRateBar = (ProgressBar) rootview.findViewById(R.id.progress_bar);
		
		// An id given to the constructor wins, and the extra is read only when there is none. With
		// neither, mDealId stays null and is still sent.
		if (mDealId == null) mDealId = getActivity().getIntent().getStringExtra("dealId");
		// Started only after all views are bound, since onPostExecute writes into them.
		new GetProjectDetailTask().execute();
		return rootview;
	}
	
	
	public class GetProjectDetailTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissed first thing in onPostExecute, so every outcome closes the dialog.
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads the mDealId field when the task runs on its worker thread.
			return HttpData.detailPage(mDealId);
		}       

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			// A null result is treated as a network failure; a JSON parse error shows the failure
			// too and leaves the fields as they were.
			if (result == null) {
				showMsgFail();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);

					String status = jsonObject.optString("state");

					// optString gives "" for a missing "state", so a reply without it counts as a
					// failure.
					if (!status.equals("success")) {
						showMsgFail();
						return;
					} else {
						// The value of "object" is turned back into text and parsed again. A
						// missing "object" gives "", which throws JSONException and lands in the
						// catch below.
						JSONObject object = new JSONObject(jsonObject.optString("object"));
						ProjectBean bean = new ProjectBean().parseData(object.optString("requestData"));
						
						tvArea.setText(bean.getAddress());
						tvName.setText(bean.getName());
						// The target and total-days texts carry a fixed label before the number.
						// The other fields are shown as they come.
						tvTarget.setText("目标"+bean.getTotalSupportCount());
						tvSuccess.setText(bean.getSuccessSupportCount());
						tvRestDays.setText(bean.getRestDays());
						tvTotalDays.setText("天数"+bean.getTotalDays());
						tvTime.setText(bean.getStartTime());
						tvContent.setText(bean.getName());
						// An empty or missing star value shows no stars.
						ratingBar.setRating(TextUtils.isEmpty(bean.getStars()) ? 0 : Float.valueOf(bean.getStars()));
						SystemUtils.print("rating star --" + bean.getStars());
						
						// The load runs asynchronously, after this method has returned. Only
						// completion acts; a failed or cancelled load leaves descImage empty.
						ImageLoader.getInstance().loadImage(HttpUtils.getImageDownloadPath(bean.getDescriptionImage()), options, 
								new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								
							}
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								// The decoded bitmap is re-encoded into an in-memory PNG, because
								// the image is handed to LargeImageView as an InputStream. PNG is
								// lossless, so the quality of 100 has no effect.
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								loadedImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
								InputStream is = new ByteArrayInputStream(baos.toByteArray());
								descImage.setImage(is);
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
						
						//成功率
						float total = Float.valueOf(bean.getTotalSupportCount());
						float rate = total == 0 ? 0 : Float.valueOf(bean.getSuccessSupportCount())/total;
						// Rounds the ratio to two decimals before scaling, e.g. 7/9 = 0.777…
						// becomes "0.78", so the progress is 78 and the text reads 78%. The point
						// is fixed, so the text parses back on any locale.
						DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
						String s = df.format(rate);
						rate = Float.valueOf(s);
						
						// A zero target count gives a rate of 0, so the bar and text show 0%.
						int progress = (int) (100 * rate);
						// A success count above the target gives more than 100. For example, 12 of
						// 10 gives 1.20, so the text reads 120%.
						succesRateBar.setProgress(progress);
						tvSuccessRate.setText(progress+"%");					
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showMsgFail();
				}
			}
		}

	}
	

}
