/*
 * Gives fragments the same HUD helpers as the base activity, but uses the one SVProgressHUD kept
 * in MainActivity.mSVProgress instead of building its own, so all fragments share it and it must
 * be set before any fragment's onCreate.
 */
package com.calnerix.watermelonraised.fragmet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.activity.MainActivity;
import com.calnerix.watermelonraised.app.App;
import com.calnerix.watermelonraised.svprogresshud.SVProgressHUD;

public class BaseFragment extends Fragment {
    private SVProgressHUD mSVProgressHUD;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once here; a later change to MainActivity.mSVProgress is not seen by this
        // fragment.
        mSVProgressHUD = MainActivity.mSVProgress;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Each message helper closes the shared HUD first, which may belong to another fragment's
     * request.
     */
    protected void showMsg(String msg) {
        if (mSVProgressHUD.isShowing()) {
            mSVProgressHUD.dismiss();
        }
        mSVProgressHUD.showInfoWithStatus(msg, SVProgressHUD.SVProgressHUDMaskType.None);
    }

    protected void showNoMore() {
        if (mSVProgressHUD.isShowing()) {
            mSVProgressHUD.dismiss();
        }
        mSVProgressHUD.showInfoWithStatus("无更多！", SVProgressHUD.SVProgressHUDMaskType.None);
    }

    protected void showMsgFail() {
        if (mSVProgressHUD.isShowing()) {
            mSVProgressHUD.dismiss();
        }
        // The string comes from the application, so a request that ends after the fragment was
        // detached still shows its failure.
        mSVProgressHUD.showInfoWithStatus(App.getContext().getResources().getString(R.string.fail), SVProgressHUD.SVProgressHUDMaskType.None);
    }

    /**
     * Dismissing first means showWithStatus always finds the HUD hidden, so a loading HUD replaces
     * any message showing.
     */
    protected void showProgressDialog() {
        if (mSVProgressHUD.isShowing()) {
            mSVProgressHUD.dismiss();
        }
        showWithStatus();
    }

    protected void dismissProgressDialog() {
        mSVProgressHUD.dismiss();
    }

    public void showWithStatus() {
        // The guard keeps a direct call from restarting a HUD that is already up.
        if (!mSVProgressHUD.isShowing()) {
            mSVProgressHUD.showWithStatus("加载中...");
        }
    }
}
