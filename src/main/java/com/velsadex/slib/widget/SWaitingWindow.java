/*
 * Puts a half-transparent layer with a spinner and a hint text over a given frame while work runs;
 * open adds the layer on first use and reuses it afterwards, and close only hides it.
 */
package com.velsadex.slib.widget;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A layer over a frame with a spinner and a hint, blocking touches while work runs. */
public class SWaitingWindow {
    private static final String TAG = "SWaitingWindow";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    private final ViewGroup mFrame;
    private LinearLayout mLayer;
    private TextView mTvHint;

    /** The style is accepted for the callers' sake; there is one look. */
    public SWaitingWindow(ViewGroup frame, int style) {
        mFrame = frame;
    }

    public void open(Activity host, String hint) {
        // The layer is built once, with the first host as its Context; later opens only change the
        // hint and show it again.
        if (mLayer == null) {
            mLayer = new LinearLayout(host);
            mLayer.setOrientation(LinearLayout.VERTICAL);
            mLayer.setGravity(Gravity.CENTER);
            // Alpha 0x80 gives black at about half opacity.
            mLayer.setBackgroundColor(0x80000000);
            // Being clickable, the layer consumes taps, so views under it in the frame get none.
            mLayer.setClickable(true);
            mLayer.addView(new ProgressBar(host));
            mTvHint = new TextView(host);
            mTvHint.setTextColor(Color.WHITE);
            mTvHint.setGravity(Gravity.CENTER);
            mLayer.addView(mTvHint);
            mFrame.addView(mLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        log("open " + hint);
        mTvHint.setText(hint);
        mLayer.setVisibility(View.VISIBLE);
        // Raised on every open so it also covers children added to the frame after it.
        mLayer.bringToFront();
    }

    public void close() {
        if (mLayer != null) mLayer.setVisibility(View.GONE);
    }
}
