/*
 * Answers whether the device runs API 21 (Lollipop) or later, judged from Build.VERSION.SDK_INT.
 */
package com.velsadex.slib.android;

import android.os.Build;
import android.util.Log;

/** Android version checks. */
public class SBuild {
    private static final String TAG = "SBuild";
    private static final boolean DEBUG = false;
    private static void log(String msg) {if (DEBUG) Log.i(TAG, msg);}

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
