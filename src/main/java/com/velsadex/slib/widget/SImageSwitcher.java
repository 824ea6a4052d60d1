/*
 * An ImageView whose selected state holds one of two sides; a tap flips the state, runs the normal
 * click handling and then tells the listener which side it is now on.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/** Two-sided image switch: side A is not selected, side B is selected. A tap flips and reports. */
public class SImageSwitcher extends ImageView {
    private static final String TAG = "SImageSwitcher";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    public interface OnSideChangedListener {
        void sideChanged(boolean sideA);
    }

    private OnSideChangedListener mListener;

    public SImageSwitcher(Context context) {
        this(context, null);
    }

    public SImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnSideChangedListener(OnSideChangedListener l) {
        mListener = l;
    }

    /**
     * Sets the side without calling the listener; only a tap reports a change.
     */
    public void setToSideA() {
        setSelected(false);
    }

    public void setToSideB() {
        setSelected(true);
    }

    @Override
    public boolean performClick() {
        // The state is flipped before super.performClick, so a click listener and the side
        // listener both see the new side; e.g. selected true becomes false and sideChanged gets
        // true (side A).
        setSelected(!isSelected());
        boolean sideA = !isSelected();
        log("flipped, sideA " + sideA);
        super.performClick();
        if (mListener != null) mListener.sideChanged(sideA);
        return true;
    }
}
