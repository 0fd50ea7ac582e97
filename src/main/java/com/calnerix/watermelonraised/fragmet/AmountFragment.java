/*
 * Shows a paged list of projects from HttpData.highestProject in a pull-to-refresh list. Refresh
 * and load-more both set mPage and isClear, then start a GetAmountProjectTask that reads those
 * fields when it runs; its result decides whether rows are replaced or appended and whether the
 * page number is handed back. Responses are JSON with a "state" that must be "success" and an
 * "object" holding the list.
 */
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
import com.calnerix.watermelonraised.activity.RankingDetailsActivity;
import com.calnerix.watermelonraised.adapter.RankingAdapter;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.view.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AmountFragment extends BaseFragment {
    private XListView amount_list;
    private RankingAdapter adapter;
    /**
     * One-based page for the next request; refresh resets it to 1.
     */
    private int mPage = 1;
    /**
     * True makes the next result replace the adapter's rows, false appends; starting true lets the
     * first load fill the list.
     */
    private boolean isClear = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_amount, null);
        amount_list = (XListView) view.findViewById(R.id.amount_list);
        adapter = new RankingAdapter(getActivity());
        amount_list.setAdapter(adapter);
        amount_list.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                mPage = 1;
                isClear = true;
                new GetAmountProjectTask().execute();
            }

            @Override
            public void onLoadMore() {
                // The page counter advances before the request and is given back if the request
                // fails or returns nothing.
                mPage++;
                isClear = false;
                new GetAmountProjectTask().execute();
            }
        });

        amount_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every row opens the same detail screen, with nothing about the tapped row in the
                // intent.
                startActivity(new Intent(getActivity(), RankingDetailsActivity.class));
            }
        });
        // First load on view creation, with page 1 and replace mode.
        new GetAmountProjectTask().execute();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class GetAmountProjectTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Reads mPage at run time, so the value set by the listener just before execute is the
            // one sent, as decimal text.
            return HttpData.highestProject(mPage + "");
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
            // Both indicators are stopped since either gesture may have started this task.
            amount_list.stopLoadMore();
            amount_list.stopRefresh();
            if (result == null) {
                showMsgFail();
                // A refresh keeps page 1; a load-more that asked for page 3 drops back to 2, so
                // the next load-more asks for 3 again.
                if (!isClear) mPage--;
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.optString("state");
                // A missing state reads as an empty string through optString, so it also counts as
                // failure.
                if (!status.equals("success")) {
                    showMsgFail();
                    if (!isClear) mPage--;
                    return;
                }
                String object = jsonObject.optString("object");
                ArrayList<ProjectBean> list = new ProjectBean().parseList(object);
                // An empty page leaves the adapter unchanged, so an empty refresh keeps the old
                // rows; an empty load-more gives its page back.
                if (list != null && list.size() > 0) {
                    adapter.setData(list, isClear);
                } else if (!isClear) {
                    mPage--;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                showMsgFail();
                if (!isClear) mPage--;
            }
        }
    }
}
