/*
 * Holds a list of picture paths and one full-size ImageView that shows the picture at the current
 * position through SRecord.showImage. Every touch goes to a GestureDetector: a mostly horizontal
 * fling steps the position by one, and a single tap goes through performClick to the EventHandler
 * with the index and path. Until init supplies a list, the list is empty and every position is
 * ignored.
 */
package com.velsadex.slib.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velsadex.slib.R;
import com.velsadex.slib.platform.SRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one picture of a list at a time; a horizontal fling moves between them, a tap is reported.
 */
public class SPhotoViewer extends FrameLayout {
    private static final String TAG = "SPhotoViewer";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    private Activity mHost;
    private List<String> mPaths = new ArrayList<>();
    private int mCurPos;
    private ImageView mIvImage;
    private GestureDetector mGestureDetector;
    private EventHandler mEventHandler;

    public interface EventHandler {
        void onClick(int index, String name);
    }

    public SPhotoViewer(Context context) {
        this(context, null);
    }

    public SPhotoViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIvImage = new ImageView(context);
        mIvImage.setId(R.id.slib_pv_image);
        addView(mIvImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector see the rest of the gesture
                // and report taps and flings.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Mostly vertical flings are left alone; e.g. vx -900, vy 300 moves on, while vx
                // 200, vy -800 does nothing.
                if (Math.abs(vx) <= Math.abs(vy)) return false;
                // A leftward fling (negative vx) shows the next picture; past either end setCurPos
                // ignores the step.
                setCurPos(vx < 0 ? mCurPos + 1 : mCurPos - 1);
                return true;
            }
        });
    }

    public void init(Activity host, List<String> paths) {
        mHost = host;
        mPaths = paths;
        setCurPos(0);
    }

    /**
     * Shows picture pos; a position outside the list is ignored.
     */
    public void setCurPos(int pos) {
        if (pos < 0 || pos >= mPaths.size()) return;
        log("setCurPos " + pos);
        mCurPos = pos;
        // Background, scale type and old drawable are reset first so nothing of the previous
        // picture or earlier styling is left under the new one.
        mIvImage.setBackgroundResource(0);
        mIvImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mIvImage.setImageDrawable(null);
        SRecord.showImage(mIvImage, mPaths.get(pos));
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        // Always true so the view keeps getting the whole gesture even when the detector does not
        // claim an event.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // The bound check covers an empty list, where setCurPos(0) returns early and leaves
        // mCurPos with no path behind it.
        if (mEventHandler != null && mCurPos < mPaths.size()) {
            mEventHandler.onClick(mCurPos, mPaths.get(mCurPos));
        }
        return true;
    }
}
