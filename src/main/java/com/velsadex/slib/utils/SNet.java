/*
 * Builds view intents with the new-task flag, so they can be started from any Context, and opens
 * the app's store listing by its package name.
 */
package com.velsadex.slib.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/** Network-facing intents. */
public class SNet {
    private static final String TAG = "SNet";
    private static final boolean DEBUG = false;
    private static void log(String msg) {if (DEBUG) Log.i(TAG, msg);}

    /** Opens the app's store page, in the store app or else on the web. */
    public static void visitMarketDetail(Context c) {
        String id = c.getPackageName();
        try {
            // The store-app URI is tried first. If no activity handles it, the same package id is
            // opened as a web page by whatever handles https links.
            c.startActivity(view("market://details?id=" + id));
        } catch (ActivityNotFoundException e) {
            log("Exception: " + e.getMessage());
            c.startActivity(view("https://play.google.com/store/apps/details?id=" + id));
        }
    }

    private static Intent view(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
