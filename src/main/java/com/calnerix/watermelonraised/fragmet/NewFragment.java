/*
 * Shows a paged list of the latest projects with pull-to-refresh and load-more. The list's
 * listener and GetLastestProjectTask share two fields: mPage, the page to request, and isClear,
 * which marks whether the request refreshes the list or adds to it. Each callback sets these
 * fields before it starts a task, and the task reads them when its result arrives. Failures on
 * load-more step the page back.
 */
package com.calnerix.watermelonraised.fragmet;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.NewAdapter;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.view.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFragment extends BaseFragment {

	private XListView new_lv;
	/**
	 * One-based page number, sent to the server as text.
	 */
	private int mPage = 1;
	/**
	 * Stays true for the first load and for refreshes, so failures on those never change mPage.
	 */
	private boolean isClear = true;

	private NewAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new, null);
		new_lv = (XListView) view.findViewById(R.id.new_list);
		adapter = new NewAdapter(getActivity());
		new_lv.setAdapter(adapter);

		new_lv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh always goes back to page 1, whatever was loaded before.
				isClear = true;
				mPage = 1;
				new GetLastestProjectTask().execute();
			}

			@Override
			public void onLoadMore() {
				isClear = false;
				// The page is advanced before the request; a load-more that brings no rows gives
				// it back, so the next try asks for the same page again.
				mPage++;
				new GetLastestProjectTask().execute();
			}
		});

		new_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Item clicks are received but open nothing.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// The first load uses the starting values, page 1 with isClear true.
		new GetLastestProjectTask().execute();
		return view;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class GetLastestProjectTask extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// mPage + "" turns, for example, page 3 into "3".
			return HttpData.latestProject(mPage + "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();

			// Both spinners are stopped, whichever one started the request, so the list never
			// stays in a loading state after a result.
			new_lv.stopLoadMore();
			new_lv.stopRefresh();
			if (result == null) {
				showMsgFail();
				// Only a load-more steps back. For example, with page 2 shown, a load-more raises
				// mPage to 3; if it fails, mPage returns to 2.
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
						// An empty page leaves the adapter unchanged, with no end-of-list notice, and
						// gives its page back.
						if (null != list && list.size() > 0) {
							// isClear is passed so the adapter can tell a refresh from an added
							// page.
							adapter.setData(list, isClear);
						} else if (!isClear) {
							mPage--;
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
