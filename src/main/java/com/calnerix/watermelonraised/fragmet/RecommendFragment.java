package com.calnerix.watermelonraised.fragmet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.activity.ProjectIntroActivity;
import com.calnerix.watermelonraised.adapter.RecommendAdapter;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of recommended projects; an empty page shows a no-more notice.
 */
public class RecommendFragment extends BaseFragment {

	private XListView recommendListView;
	private RecommendAdapter recommendAdapter;
	private List<ProjectBean> recommendBeans;

	/**
	 * Same paging as the other list fragments: page 1 on refresh, incremented on each load-more.
	 */
	private int mPage = 1;
	private boolean isClear = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recommend, null);
		recommendListView = (XListView) view
				.findViewById(R.id.fragment_recommend);
		initView();
		return view;
	}

	private void initView() {

		// The adapter is given this list at construction; later pages arrive through refreshUi
		// with the isClear flag.
		recommendBeans = new ArrayList<>();
		recommendAdapter = new RecommendAdapter(getActivity(), recommendBeans);
		recommendListView.setAdapter(recommendAdapter);
		recommendListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mPage = 1;
				isClear = true;
				new GetRecommendProjectTask().execute();
			}

			@Override
			public void onLoadMore() {
				// The page is raised before the result is known; a failed or empty load-more
				// gives it back, so the next one asks for the same page again.
				mPage++;
				isClear = false;
				new GetRecommendProjectTask().execute();
			}
		});
		recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Row 0 is the list's header, so the clicked project is at position - 1; the
				// footer row opens nothing. The intro screen gets the project's id.
				if (position < 1 || position > recommendBeans.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(), ProjectIntroActivity.class);
				intent.putExtra("dealId", recommendBeans.get(position - 1).getDealId());
				startActivity(intent);
			}
		});

		new GetRecommendProjectTask().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class GetRecommendProjectTask extends
			AsyncTask<String, String, String> {

		/**
		 * Unlike the other lists, this task shows no progress dialog; only the list's own
		 * indicators show loading.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpData.recommendProject(mPage + "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both loading indicators are stopped before the result is checked, so they end on
			// failure too.
			recommendListView.stopLoadMore();
			recommendListView.stopRefresh();
			if (result == null) {
				showMsgFail();
				if (!isClear) mPage--;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);

					String status = jsonObject.optString("state");

					if (!status.equals("success")) {
						showMsgFail();
						if (!isClear) mPage--;
						return;
					} else {
						String object = jsonObject.optString("object");
						ArrayList<ProjectBean> list = new ProjectBean()
								.parseList(object);
						if (null != list && list.size() > 0) {
							recommendAdapter.refreshUi(list, isClear);
							return;
						} else {
							// An empty or unparsed list on success shows the no-more notice even
							// on refresh, and the current items stay in place; a load-more gives
							// its page back.
							showNoMore();
							if (!isClear) mPage--;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showMsgFail();
					if (!isClear) mPage--;
				}
			}

		}
	}

}
