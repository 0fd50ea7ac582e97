package com.calnerix.watermelonraised.fragmet;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.StarAdapter;
import com.calnerix.watermelonraised.bean.StarProjectBean;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.view.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 * 类名称：StarMoveFragment   
 * 类描述：明星项目展示  
 */
public class StarMoveFragment extends BaseFragment implements
		View.OnClickListener {
	private XListView starList;
	private StarAdapter adapter;
	private int mPage = 1;
	private boolean isClear = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_popularity, null);
		starList = (XListView) view.findViewById(R.id.dream_list);
		initView();
		return view;
	}

	private void initView() {
		adapter = new StarAdapter(getActivity());
		starList.setAdapter(adapter);
		starList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts at page 1 and replaces the rows. Load-more moves to the next
				// page and appends; one that brings no rows gives the page back. The task takes
				// mPage and isClear when it is made, so they must be set before it.
				mPage = 1;
				isClear = true;
				new GetStarProjectTask().execute();
			}

			@Override
			public void onLoadMore() {
				mPage++;
				isClear = false;
				new GetStarProjectTask().execute();
			}
		});
		// This is the initial load. It runs with the defaults, page 1 and clear set to true.
		new GetStarProjectTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 
	 * @ClassName: GetStarProjectTask 
	 * @Description: 获取明星项目 
	 */
	public class GetStarProjectTask extends AsyncTask<String, String, String> {
		// Taken when the task is made, so an overlapping refresh or load-more keeps its own; a
		// load-more gives its page back only while the counter still stands at it.
		private final int page = mPage;
		private final boolean clear = isClear;

		@Override
		protected String doInBackground(String... params) {
			// "4" is the category argument passed with every star request.
			return HttpData.starMoveProject(page + "", "4");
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
			// Both indicators are stopped on every result, including failures. This keeps the list
			// from staying in a loading state.
			starList.stopLoadMore();
			starList.stopRefresh();
			if (result == null) {
				showMsgFail();
				if (!clear && mPage == page) mPage--;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("state");
					if (status.equals("success")) {
						String object = jsonObject.optString("object");
						ArrayList<StarProjectBean> list = new StarProjectBean()
								.parseList(object);
						// An empty page leaves the current rows and shows no message. A load-more
						// gives its page back.
						if (list != null && list.size() > 0) {
							adapter.refreshUi(list,clear);
						} else if (!clear && mPage == page) {
							mPage--;
						}
					} else {
						showMsgFail();
						if (!clear && mPage == page) mPage--;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showMsgFail();
					if (!clear && mPage == page) mPage--;
				}
			}
		}
	}
}
