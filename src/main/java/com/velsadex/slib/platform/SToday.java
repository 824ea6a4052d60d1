/*
 * Holds one day's card: day number, background and clip URIs, motto, colours, font size, likes and
 * timestamps, in package-private fields that only this package can reach.
 */
package com.velsadex.slib.platform;

import android.content.Context;
import android.util.Log;

/** One day's card, a row of the library's slib_today table. */
public class SToday {
    private static final String TAG = "SToday";
    private static final boolean DEBUG = false;
    private static void log(String msg) {if (DEBUG) Log.i(TAG, msg);}

    int id;
    int depoch;
    String uriBg;
    String uriClip;
    String motto;
    int bgColor;
    int fontColor;
    int fontSizeDp;
    int maskColor;
    int likeNum;
    boolean liked;
    int createdAt;
    int updatedAt;

    public SToday(Context c) {
    }
}
