// Stand-in for the ad screen: shows no ad and finishes at once.
package com.velsadex.slib.ad.activity.ad;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/** Ad activity stand-in. */
public class SAdActivity extends Activity {
    private static final String TAG = "SAdActivity";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
