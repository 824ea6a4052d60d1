/*
 * Shows the text once per show call: after an optional delay it becomes VISIBLE, and after
 * durationMs more it goes GONE and calls the SOnEffectPlaying listener. Both steps are Runnables
 * posted on the view, so each new show, hide or release first cancels whatever is still pending.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/** A text that shows for a while after a delay, then hides and reports the end of the effect. */
public class STipTextView extends TextView {
    private static final String TAG = "STipTextView";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    private SOnEffectPlaying mOnEffectFinished;
    private int mDurationMs;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
            if (mOnEffectFinished != null) mOnEffectFinished.finished();
        }
    };

    private final Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(VISIBLE);
            // The duration counts from when the text appears, not from show; e.g. show(500, 2000)
            // hides it about 2500 ms after the call.
            postDelayed(mHideRunnable, mDurationMs);
        }
    };

    public STipTextView(Context context) {
        super(context);
    }

    public STipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEffectFinished(SOnEffectPlaying l) {
        mOnEffectFinished = l;
    }

    public void show(int delayMs, int durationMs) {
        release();
        mDurationMs = durationMs;
        if (delayMs > 0) postDelayed(mShowRunnable, delayMs);
        else mShowRunnable.run();
    }

    public void hide() {
        release();
        // Unlike the timed end, hide does not call the listener.
        setVisibility(GONE);
    }

    /** Cancels what is pending. */
    public void release() {
        removeCallbacks(mShowRunnable);
        removeCallbacks(mHideRunnable);
    }
}
