/*
 * Lists the boys' broadcasts in pages in a pull-to-refresh list, fetched through
 * HttpData.panxiBoardcasts. The listener sets mPage and isClear before starting a
 * GetBroadcastTask, which reads them to choose the page and, once the JSON comes back, to replace
 * or append rows or roll the page back.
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
import com.calnerix.watermelonraised.adapter.PanxiBroadcastAdapter;
import com.calnerix.watermelonraised.bean.BroadcastBean;
import com.calnerix.watermelonraised.custominterface.OnshareListener;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.view.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BoyBoardcastFragment extends BaseFragment implements OnshareListener {
    private XListView broadcast_lv;
    /**
     * One-based page of the next request.
     */
    private int mPage = 1;
    private PanxiBroadcastAdapter adapter;
    /**
     * Starts false, so the first load appends to the still-empty adapter; refresh switches it to
     * true.
     */
    private boolean isClear = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_broaddcast, null);
        broadcast_lv = (XListView) v.findViewById(R.id.broadcast_list);
        adapter = new PanxiBroadcastAdapter(getActivity());
        broadcast_lv.setAdapter(adapter);
        broadcast_lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mPage = 1;
                isClear = true;
                new GetBroadcastTask().execute();
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request; a load-more that brings no rows gives it
                // back, so the next one asks for it again.
                mPage++;
                isClear = false;
                new GetBroadcastTask().execute();
            }
        });
        broadcast_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        // Initial load of page 1 when the view is built.
        new GetBroadcastTask().execute();
        return v;
    }

    /**
     * Each execute builds a new task, as an AsyncTask runs only once.
     */
    public class GetBroadcastTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // "5" is the broadcast class for boys
            return HttpData.panxiBoardcasts(mPage + "", "5");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stops both list indicators and the HUD before looking at the result, so they end on
            // every path, including failure.
            broadcast_lv.stopLoadMore();
            broadcast_lv.stopRefresh();
            dismissProgressDialog();
            if (result == null) {
                showMsgFail();
                // Only load-more rolls back: page 4 failing puts mPage to 3 so the next pull asks
                // for 4 again.
                if (!isClear) mPage--;
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.optString("state");
                // optString gives an empty string when state is absent, which also fails this
                // check.
                if (!status.equals("success")) {
                    showMsgFail();
                    if (!isClear) mPage--;
                    return;
                }
                String object = jsonObject.optString("object");
                // The "object" field goes to parseList as a string; optString makes it empty if
                // absent.
                ArrayList<BroadcastBean> list = new BroadcastBean().parseList(object);
                // An empty or null page changes nothing in the adapter; a load-more gives its page
                // back.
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

    @Override
    public void onShare(String dealId) {

    }

}
