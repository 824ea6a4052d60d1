package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A pop-up body, placed GONE in a layout, shown with its top centre at a point of an anchor view. */
public abstract class SBubbleBase extends FrameLayout {
    private static final String TAG = "SBubbleBase";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    protected static class BodyParams {
        public int width;
        public int height;

        public BodyParams() {
        }
    }

    private boolean mInflated;
    private boolean mShowing;
    private float mX;
    private float mY;

    public SBubbleBase(Context context) {
        this(context, null);
    }

    public SBubbleBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SBubbleBase(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SBubbleBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Taps on the body must not reach the views behind it.
        setClickable(true);
    }

    protected abstract int getItemLayout();

    protected abstract BodyParams getBodyParams();

    protected abstract void goingToShow();

    protected abstract void goingToHide();

    /** Shows the bubble with its top centre at (x, y) in outerAnchor's coordinates. */
    public void show(View outerAnchor, float x, float y) {
        if (!mInflated) {
            LayoutInflater.from(getContext()).inflate(getItemLayout(), this, true);
            mInflated = true;
        }
        BodyParams bp = getBodyParams();
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) lp = new ViewGroup.LayoutParams(bp.width, bp.height);
        lp.width = bp.width;
        lp.height = bp.height;
        setLayoutParams(lp);

        // Moves the point from the anchor's space into the space of this bubble's parent.
        float ox = 0, oy = 0;
        View parent = (View) getParent();
        if (parent != null && outerAnchor != parent) {
            int[] a = new int[2];
            int[] p = new int[2];
            outerAnchor.getLocationInWindow(a);
            parent.getLocationInWindow(p);
            ox = a[0] - p[0];
            oy = a[1] - p[1];
        }
        mX = ox + x - bp.width / 2f;
        if (parent != null && parent.getWidth() > 0)
            mX = Math.max(0, Math.min(mX, parent.getWidth() - bp.width));
        mY = oy + y;
        log("show at " + mX + ", " + mY);
        place();

        goingToShow();
        mShowing = true;
        setVisibility(VISIBLE);
    }

    public void hide() {
        if (mShowing) goingToHide();
        mShowing = false;
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return mShowing;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout may move this view's left/top; the position is kept by setting it again.
        if (mShowing) place();
    }

    private void place() {
        setX(mX);
        setY(mY);
    }
}
