package com.velsadex.slib.widget;

import android.util.Log;
import android.view.View;

/** A panel that slides in and out sideways. */
public interface SSidePanelInterface {
    enum HideDirection { START, END }

    void show();

    void hide(HideDirection direction);

    /** Slides a view with a translationX animation and reports when each slide ends. */
    class Helper implements SSidePanelInterface {
        private static final String TAG = "SSidePanelInterface";
        private static final boolean DEBUG = false;
        private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

        private static final int DURATION_MS = 250;

        private final View mPanel;
        private HideDirection mDirection = HideDirection.END;
        private SOnEffectPlaying mOnEffectPlaying;

        private final Runnable mEndAction = new Runnable() {
            @Override
            public void run() {
                log("slide ended");
                if (mOnEffectPlaying != null) mOnEffectPlaying.finished();
            }
        };

        public Helper(View panel) {
            mPanel = panel;
        }

        public void setOnPanelEffectPlaying(SOnEffectPlaying l) {
            mOnEffectPlaying = l;
        }

        /** Slides in from the side it was last hidden to (the end side at first). */
        @Override
        public void show() {
            if (mPanel.getTranslationX() == 0) mPanel.setTranslationX(offset(mDirection));
            slide(0);
        }

        @Override
        public void hide(HideDirection direction) {
            mDirection = direction;
            slide(offset(direction));
        }

        private float offset(HideDirection direction) {
            return direction == HideDirection.END ? mPanel.getWidth() : -mPanel.getWidth();
        }

        private void slide(float toX) {
            mPanel.animate().translationX(toX).setDuration(DURATION_MS).withEndAction(mEndAction).start();
        }
    }
}
