/*
 * Same paged broadcast list as the boys' screen but for girls, fetched through
 * HttpData.panxiBoardcasts. Pull-to-refresh sets mPage to 1 and replace mode, load-more bumps the
 * page and appends, and each GetBroadcastTask reads those fields when it runs. It also hands share
 * results arriving at this fragment to the Tencent SDK.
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
import com.calnerix.watermelonraised.activity.PanxiBroadcastActivity;
import com.calnerix.watermelonraised.adapter.PanxiBroadcastAdapter;
import com.calnerix.watermelonraised.bean.BroadcastBean;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.view.xlistview.XListView;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GirlBoardcastFragment extends BaseFragment {
    private XListView broadcast_lv;
    /**
     * One-based page of the next request.
     */
    private int mPage = 1;
    private PanxiBroadcastAdapter adapter;
    /**
     * False at start, so the first page appends to the empty adapter; only refresh sets it true.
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
                // The page increments before the request and is undone if no rows come.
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
        // First load, page 1, when the view is built.
        new GetBroadcastTask().execute();
        return v;
    }

    public class GetBroadcastTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // "6" is the broadcast class for girls
            return HttpData.panxiBoardcasts(mPage + "", "6");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both indicators and the HUD end before the result is checked, so no failure path
            // leaves them running.
            broadcast_lv.stopLoadMore();
            broadcast_lv.stopRefresh();
            dismissProgressDialog();
            if (result == null) {
                showMsgFail();
                // Load-more rollback: a failed request for page 2 sets mPage back to 1; a refresh
                // stays on page 1.
                if (!isClear) mPage--;
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.optString("state");
                // An absent state reads as an empty string and fails here too.
                if (!status.equals("success")) {
                    showMsgFail();
                    if (!isClear) mPage--;
                    return;
                }
                String object = jsonObject.optString("object");
                // optString gives an empty string for a missing "object", which goes to parseList
                // as is.
                ArrayList<BroadcastBean> list = new BroadcastBean().parseList(object);
                // Empty pages leave the current rows in place; a load-more gives its page back.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs for every request code; only the share code is forwarded below.
        super.onActivityResult(requestCode, resultCode, data);

        // 10103: Tencent share request code, forwarded to the QQ share listener
        if (requestCode == 10103) {
            // The listener is a static field of PanxiBroadcastActivity, so it is shared with that
            // screen.
            Tencent.onActivityResultData(requestCode, resultCode, data, PanxiBroadcastActivity.qqShareListener);
        }
    }

}
