/*
 * Api adapts SApiBase for this app: it hands the activity to the base constructor and adds a
 * debug-gated Info log helper.
 */
package com.velsadex.qdiary;

import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.platform.SApiBase;

class Api extends SApiBase {
    private static final boolean DEBUG = true;
    private static final String  TAG = "Api";

    Api(SActivityBase activityBase) {
        super(activityBase);
    }

    private static void log(String s) {
        if (DEBUG)
            Log.i(TAG, s);
    }
}
