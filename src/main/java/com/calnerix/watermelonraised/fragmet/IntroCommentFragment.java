/*
 * Loads the comments for one deal into an InnerListView. The view is inflated and the single
 * request started only on the first onCreateView, then the same view is returned, so a recreated
 * view does not fetch again. The task's result replaces the adapter's rows or, on failure, shows
 * the shared failure message.
 */
package com.calnerix.watermelonraised.fragmet;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.CommentAdapter;
import com.calnerix.watermelonraised.bean.CommentBean;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.view.InnerListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows comments for the deal id given at construction, or else the host screen's "dealId"
 * extra; only page 1 is ever requested.
 */
public class IntroCommentFragment extends BaseFragment {

    /**
     * Cached across onCreateView calls; non-null means setup has run.
     */
    private View rootview;
    private int mPage = 1;
    private InnerListView lvComments;
    private CommentAdapter adapter;
    private String mDealId;

    /**
     * The no-arg constructor the system rebuilds the fragment with; the deal id then comes from
     * the host screen's "dealId" extra.
     */
    public IntroCommentFragment() {
    }

    public IntroCommentFragment(String dealId) {
        mDealId = dealId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_intro_comment, null);
            inititems();
        }
        return rootview;
    }

    private void inititems() {
        lvComments = (InnerListView) rootview.findViewById(R.id.lvComments);
        adapter = new CommentAdapter(getActivity());
        lvComments.setAdapter(adapter);
        // Runs after the fragment is attached, so getActivity is available; an id passed to the
        // constructor wins over the extra.
        if (mDealId == null) mDealId = getActivity().getIntent().getStringExtra("dealId");
        // Started once per fragment instance, since inititems only runs when rootview is first
        // built.
        new GetCommentslTask().execute();
    }

    class GetCommentslTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // mDealId may still be null if neither the constructor nor the extra gave one; it is
            // passed on unchanged.
            return HttpData.getComments(mDealId, mPage + "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The HUD shown here is dismissed when the result arrives.
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (result == null) {
                showMsgFail();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.optString("state");
                // A missing state counts as failure as well, because optString returns an empty
                // string.
                if (!status.equals("success")) {
                    showMsgFail();
                    return;
                }
                String object = jsonObject.optString("object");
                ArrayList<CommentBean> list = new CommentBean().parseList(object);
                // Replace mode, since only one page is ever loaded here.
                adapter.setData(list, true);
            } catch (JSONException e) {
                e.printStackTrace();
                showMsgFail();
            }
        }
    }

}
