package com.velsadex.slib.widget.listview;

import android.util.Log;
import android.view.View;

/**
 * One row of an SListView; the list sets position and then calls setupView on the row's view.
 */
public abstract class SListViewItem {
    private static final String TAG = "SListViewItem";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    public int ViewType;
    public int position;

    public SListViewItem() {
    }

    protected abstract void setupView(View v);
}
