// Stand-in for the sign-in: never signs in and never calls onLoggedIn.
package com.velsadex.slib.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.velsadex.slib.ad.opensdk.SQqSdk;

/** Sign-in stand-in. */
public class SLogin {
    private static final String TAG = "SLogin";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    /**
     * Passed to onActivityResult together with the request code, result code and returned intent.
     */
    public interface EventHandler {
        void onLoggedIn(String account);
    }

    /**
     * The body is empty, so the host and SQqSdk arguments are not kept and calling this changes
     * nothing.
     */
    public static void init(Activity host, SQqSdk sdk) {
    }

    public static void onResume(Activity host) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, EventHandler handler) {
    }
}
