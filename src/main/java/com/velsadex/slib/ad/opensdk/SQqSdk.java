// Stand-in for the sign-in SDK: a singleton that does nothing.
package com.velsadex.slib.ad.opensdk;

import android.content.Context;
import android.util.Log;

/** Sign-in SDK stand-in. */
public class SQqSdk {
    private static final String TAG = "SQqSdk";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    private static SQqSdk sInstance;

    public static synchronized SQqSdk getInstance(Context context) {
        if (sInstance == null) sInstance = new SQqSdk();
        return sInstance;
    }
}
