package com.velsadex.slib.activity.tab;

import android.util.Log;

/** Describes one tab: its icons, its name, its title colour and its initial top button. */
public class STabPageInfo {
    private static final String TAG = "STabPageInfo";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    public int pageBgIconResId;
    public int pageHiIconResId;
    public int tabNameResId;
    public int titleColorResId;
    public int pageTopBtnResId;
}
