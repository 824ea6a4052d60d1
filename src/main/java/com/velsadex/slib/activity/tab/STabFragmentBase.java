package com.velsadex.slib.activity.tab;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A page of STabActivityBase: inflates getLayoutRes() and runs init() once its view exists. */
public abstract class STabFragmentBase extends Fragment {
    private static final String TAG = "STabFragmentBase";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    private boolean mInited;

    protected abstract int getLayoutRes();

    protected abstract void init();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mInited) {
            mInited = true;
            init();
        }
    }

    public void update() {
    }

    public void onRelease() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onTopBtnClick() {
    }

    public View findViewById(int id) {
        View v = getView();
        return v == null ? null : v.findViewById(id);
    }
}
