/*
 * An ImageView that is clickable from construction, so it takes taps and runs any click listener
 * set on it without needing clickable set in the layout.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/** A clickable image. */
public class SImageButton extends ImageView {
    private static final String TAG = "SImageButton";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    public SImageButton(Context context) {
        this(context, null);
    }

    public SImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
