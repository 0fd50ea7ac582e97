package com.calnerix.watermelonraised.fragmet;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.SupportHighAdapter;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.view.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 * 类名称：SupportFragment   
 * 类描述：高级支持 产品列表展示  
 */
public class SupportFragment extends BaseFragment {
	private XListView support_list;
	private int mPage = 1;
	private boolean isClear = true;
	
	private SupportHighAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_support_high, null);
		support_list= (XListView) view.findViewById(R.id.support_list);
		adapter = new SupportHighAdapter(getActivity());
		support_list.setAdapter(adapter);
		support_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh resets the list to page 1 with clear set to true. Load-more advances the
				// page and appends; one that brings no rows gives the page back. Both fields are
				// set before the task is made, because it takes them then.
				isClear = true;
				mPage = 1;
				new GetSupportProjectTask().execute();
			}

			@Override
			public void onLoadMore() {
				isClear = false;
				mPage++;
				new GetSupportProjectTask().execute();
			}
		});
		// This is the first load, using the defaults: page 1, replacing rows.
		new GetSupportProjectTask().execute();
		support_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		return view;
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 
	 * @ClassName: GetSupportProjectTask 
	 * @Description: 获取高级支持 产品列表展示 
	 */
	public class GetSupportProjectTask extends AsyncTask<String, String, String> {
		// Taken when the task is made, so an overlapping refresh or load-more keeps its own; a
		// load-more gives its page back only while the counter still stands at it.
		private final int page = mPage;
		private final boolean clear = isClear;

		@Override
		protected String doInBackground(String... params) {
			return HttpData.supportProject(page+ "");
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
			// Both the refresh and load-more indicators are stopped for any outcome, including
			// null or unparsable responses.
			support_list.stopLoadMore();
			support_list.stopRefresh();
			if (result == null) {
				showMsgFail();
				if (!clear && mPage == page) mPage--;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("state");
					if (status.equals("success")) {
						String object = jsonObject.optString("object");
						ArrayList<ProjectBean> list = new ProjectBean().parseList(object);
						// If the list is empty or null, the adapter is left as it is and no
						// message is shown; a load-more gives its page back.
						if (list != null && list.size() > 0) {
							adapter.setData(list, clear);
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
