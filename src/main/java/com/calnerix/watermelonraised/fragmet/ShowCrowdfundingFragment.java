/*
 * Shows crowdfunding projects in four lists: all projects plus three categories. Radio buttons
 * choose which list is visible. An image carousel sits above them. Pull-to-refresh uses the type
 * field to pick the list: a header pull reloads page 1 and replaces the rows, and a footer pull
 * fetches the next page and appends it. Each list has its own page counter and clear flag, which
 * the fragment shares with the background tasks, and the tasks apply results when they finish.
 */
package com.calnerix.watermelonraised.fragmet;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.RankingAdapter;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.view.ImageCycleView;
import com.calnerix.watermelonraised.view.ListViewForScrollView;
import com.calnerix.watermelonraised.view.pulltorefreshview.IPullToRefreshView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 * 类名称：ShowCrowdfundingFragment   
 * 类描述：众筹项目展示 展示类型  
 */
@SuppressLint("ClickableViewAccessibility")
public class ShowCrowdfundingFragment extends BaseFragment implements
		View.OnClickListener, IPullToRefreshView.OnFooterRefreshListener,
		IPullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Root of the inflated layout; the init methods look up their widgets inside it.
	 */
	private View view;
	// data
	private ListViewForScrollView allList, varietyList, musicList, dreamList;
	public ScrollView sv;
	private RankingAdapter allAdaptar, varietyAdaptar, musicAdaptar,
			dreamAdaptar;

	private RadioGroup rg;
	// ad
	private ArrayList<String> mImageUrl = null;
	private ArrayList<String> mImageTitle = null;
	private ImageCycleView mAdView;
	/**
	 * The carousel image addresses are fixed paths appended to HttpData.connect_url, built when
	 * the fragment is constructed.
	 */
	private String imageUrl1 = HttpData.connect_url + "imgs/index/siwang_vedioface.png";
	private String imageUrl2 = HttpData.connect_url + "imgs/index/qingchun_vedioface.png";
	private String imageUrl3 = HttpData.connect_url + "imgs/index/tanzhang_vedioface.png";
	/**
	 * Titles pair with the images by list index, so the title and image lists must keep the same
	 * order.
	 */
	private String imageTitle1 = "1", imageTitle2 = "2", imageTitle3 = "3";

	// pullToRefresh
	private IPullToRefreshView mPullToRefreshView;

	/**
	 * Tab code: 0 all, 1 variety, 2 music, 3 dream. Header and footer refresh use it to pick the
	 * list, page counter and clear flag to act on.
	 */
	private int type;

	/**
	 * True means the next response for that list replaces its rows; false appends. The tasks read
	 * these flags when the response arrives, not when the request starts.
	 */
	boolean isClearAll = true;
	boolean isClearVariety = true;
	boolean isClearMusic = true;
	boolean isClearDream =true;

	// page
	private int mPageALL = 1;
	/**
	 * Each category keeps its own page, so switching tabs does not lose another list's position.
	 */
	private int mPageVariety = 1;
	private int mPageMusic = 1;
	private int mPageDream = 1;

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout_ attributes on the layout's root are not
		// applied against a container.
		view = inflater.inflate(R.layout.fragment_show_crowdfunding, null);
		sv = (ScrollView) view.findViewById(R.id.sv);
		mPullToRefreshView = (IPullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		rg = (RadioGroup) view.findViewById(R.id.rg);
		// The all tab starts checked, matching type 0 from initAllViewData and the first
		// GetAllProjectTask.
		rg.check(R.id.all_rb);
		// Listeners are on the buttons, not the group, so tapping the already checked tab still
		// runs onClick.
		view.findViewById(R.id.all_rb).setOnClickListener(this);
		view.findViewById(R.id.variety_rb).setOnClickListener(this);
		view.findViewById(R.id.music_rb).setOnClickListener(this);
		view.findViewById(R.id.dream_rb).setOnClickListener(this);
		// initADView must run before getMainFocus, which uses the mAdView field that initADView
		// assigns.
		initADView(view);
		getMainFocus();
		// All four adapters must exist before any task finishes, because onPostExecute writes to
		// them.
		initAllViewData(view);
		initDreamViewData(view);
		initMusicViewData(view);
		initVarietyViewData(view);

		// Only the all list loads at start; a category list loads the first time its tab is
		// clicked while it is empty.
		new GetAllProjectTask().execute();
		return view;
	}

	/**
	 * Makes the carousel focusable in touch mode and requests focus for it; mAdView must already
	 * be set.
	 */
	public void getMainFocus() {
		mAdView.setFocusable(true);
		mAdView.setFocusableInTouchMode(true);
		mAdView.requestFocus();
	}

	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			// Shows the image address with its index appended, for example the second URL followed
			// by "1" for position 1.
			Toast.makeText(getActivity(), mImageUrl.get(position) + position,
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Builds the address and title lists in the same order and passes them, with this listener, to
	 * the carousel.
	 */
	void initADView(View v) {
		// imageview urls
		mImageUrl = new ArrayList<String>();
		mImageUrl.add(imageUrl1);
		mImageUrl.add(imageUrl2);
		mImageUrl.add(imageUrl3);
		// imageview titles
		mImageTitle = new ArrayList<String>();
		mImageTitle.add(imageTitle1);
		mImageTitle.add(imageTitle2);
		mImageTitle.add(imageTitle3);
		mAdView = (ImageCycleView) v.findViewById(R.id.ad_view);
		mAdView.setImageResources(mImageUrl, mImageTitle, mAdCycleViewListener,
				1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_rb:
			// The all tab never fetches on click; it only shows the rows already loaded.
			type = 0;
			displayAll();
			break;

		case R.id.variety_rb:
			type = 1;
			// A fetch happens only when the list is empty, so returning to a filled tab keeps its
			// rows and page.
			if (varietyAdaptar.getCount() == 0 ) {
				isClearVariety = true;
				mPageVariety = 1;
				// The page and category code go to the task as strings. "1" is the variety
				// category, and its response goes to that category's list.
				new GetClassifiedProjectTask().execute(mPageVariety +"","1");
			}
			displayVariety();
			break;
		case R.id.music_rb:
			// type is set after execute here. That still works because the response goes to the
			// category the task asked for, not to the tab type names.
			if (musicAdaptar.getCount() == 0 ) {
				isClearMusic = true;
				mPageMusic = 1;
				new GetClassifiedProjectTask().execute(mPageMusic +"","2");
			}
			type = 2;
			displayMusic();
			break;
		case R.id.dream_rb:
			// The same rule applies here: the response goes to the dream list whatever type is.
			if (dreamAdaptar.getCount() == 0 ) {
				isClearDream = true;
				mPageDream = 1;
				new GetClassifiedProjectTask().execute(mPageDream +"","3");
			}
			type = 3;
			displayDream();
			break;
		}
	}

	

	private void initAllViewData(View v) {
		// Sets the starting tab, since this list is the one visible after creation.
		type = 0;
		allList = (ListViewForScrollView) v.findViewById(R.id.typeall_list);
		allAdaptar = new RankingAdapter(getActivity());
		allList.setAdapter(allAdaptar);
	}

	private void initVarietyViewData(View v) {
		varietyList = (ListViewForScrollView) v
				.findViewById(R.id.type_variety_list);
		varietyAdaptar = new RankingAdapter(getActivity());
		varietyList.setAdapter(varietyAdaptar);
	}

	private void initMusicViewData(View v) {
		musicList = (ListViewForScrollView) v
				.findViewById(R.id.type_music_list);
		musicAdaptar = new RankingAdapter(getActivity());
		musicList.setAdapter(musicAdaptar);
	}

	private void initDreamViewData(View v) {
		dreamList = (ListViewForScrollView) v
				.findViewById(R.id.type_dream_list);
		dreamAdaptar = new RankingAdapter(getActivity());
		dreamList.setAdapter(dreamAdaptar);
	}

	/**
	 * Each display method leaves exactly one list VISIBLE and sets the others to GONE, so hidden
	 * lists take no space in the scroll view.
	 */
	void displayAll() {
		allList.setVisibility(View.VISIBLE);
		varietyList.setVisibility(View.GONE);
		musicList.setVisibility(View.GONE);
		dreamList.setVisibility(View.GONE);
	}

	void displayVariety() {
		varietyList.setVisibility(View.VISIBLE);
		allList.setVisibility(View.GONE);
		musicList.setVisibility(View.GONE);
		dreamList.setVisibility(View.GONE);
	}

	void displayMusic() {
		musicList.setVisibility(View.VISIBLE);
		allList.setVisibility(View.GONE);
		varietyList.setVisibility(View.GONE);
		dreamList.setVisibility(View.GONE);
	}
	void displayDream() {
		dreamList.setVisibility(View.VISIBLE);
		allList.setVisibility(View.GONE);
		varietyList.setVisibility(View.GONE);
		musicList.setVisibility(View.GONE);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFooterRefresh(IPullToRefreshView view) {
		// The footer is released before the request starts, so the spinner does not wait for the
		// network. The page number is advanced before the task reads it. For example, page 1
		// becomes 2, and the new rows are appended because the clear flag is false. On the all
		// tab a load-more that brings no rows gives its page back.
		mPullToRefreshView.onFooterRefreshComplete();
		// A type outside 0 to 3 matches no branch, and the pull starts no request.
		if (type == 0) {
			isClearAll = false;
			mPageALL++;
			new GetAllProjectTask().execute();
		} else if (type == 1) {
			isClearVariety = false;
			mPageVariety++;
			new GetClassifiedProjectTask().execute(mPageVariety +"","1");
		} else if (type == 2) {
			isClearMusic = false;
			mPageMusic++;
			new GetClassifiedProjectTask().execute(mPageMusic +"","2");
		}else if (type==3) {
			isClearDream = false;
			mPageDream ++;
			new GetClassifiedProjectTask().execute(mPageDream +"","3");
		}
	}

	@Override
	public void onHeaderRefresh(IPullToRefreshView view) {
		// The header pull releases its spinner at once, then resets the current list to page 1
		// with the clear flag set, so the response replaces its rows.
		mPullToRefreshView.onHeaderRefreshComplete();
		if (type == 0) {
			isClearAll = true;
			mPageALL = 1;
			new GetAllProjectTask().execute();
		} else if (type == 1) {
			isClearVariety = true;
			mPageVariety = 1;
			new GetClassifiedProjectTask().execute(mPageVariety +"","1");
		} else if (type == 2) {
			isClearMusic = true;
			mPageMusic = 1;
			new GetClassifiedProjectTask().execute(mPageMusic +"","2");
		} else if (type==3) {
			isClearDream = true;
			mPageDream =1;
			new GetClassifiedProjectTask().execute(mPageDream +"","3");
		}
	}
	/**
	 * 
	 * @ClassName: GetAllProjectTask 
	 * @Description: 获取全部项目 
	 */
	public class GetAllProjectTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// The counter is read when the background work runs, for example 2 after one load-more
			// from page 1.
			return HttpData.allProject(mPageALL + "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog is shown here, and each path through onPostExecute dismisses it first.
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			// A null result is treated as a failed request.
			if (result == null) {
				showMsgFail();
				// Only a load-more gives its page back; a refresh has already reset the counter to
				// 1.
				if (!isClearAll) mPageALL--;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optString gives an empty string when "state" is missing, so any value other
					// than "success" counts as failure.
					String status = jsonObject.optString("state");
					if (status.equals("success")) {
						String object = jsonObject.optString("object");
						ArrayList<ProjectBean> list = new ProjectBean()
								.parseList(object);
						// An empty or null list leaves the adapter unchanged and shows the no-more
						// message. A load-more gives its page back.
						if (list != null && list.size() > 0) {
							allAdaptar.setData(list,isClearAll);
						} else {
							showNoMore();
							if (!isClearAll) mPageALL--;
						}
					} else {
						showMsgFail();
						if (!isClearAll) mPageALL--;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showMsgFail();
					if (!isClearAll) mPageALL--;
				}
			}
		}
	}
	/**
	 * 
	 * @ClassName: GetClassifiedProjectTask 
	 * @Description: 获取分类项目 
	 */
	public class GetClassifiedProjectTask extends
			AsyncTask<String, String, String> {
		// The category asked for, so its rows go to that category's list.
		private String cate;

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the page and params[1] the category code. Each execute call here passes
			// both.
			cate = params[1];
			return HttpData.classifiedProject(params[0], params[1]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (result == null) {
				showMsgFail();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("state");
					if (status.equals("success")) {
						String object = jsonObject.optString("object");
						ArrayList<ProjectBean> list = new ProjectBean()
								.parseList(object);
						if (list != null && list.size() > 0) {
							// The target adapter is chosen by the category requested, so a tab
							// change while the request is in flight does not move the rows.
							if (cate.equals("1")) {
								// The clear flag is read now, so a refresh begun after this
								// request decides whether these rows replace or append.
								varietyAdaptar.setData(list, isClearVariety);
							}else if (cate.equals("2")) {
								musicAdaptar.setData(list, isClearMusic);
							}else if (cate.equals("3")) {
								dreamAdaptar.setData(list, isClearDream);
							}
						} else {
							// The no-more message is shown whichever category came back empty.
							showNoMore();
						}
					} else {
						showMsgFail();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showMsgFail();
				}
			}
		}
	}

}
