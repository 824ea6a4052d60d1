/*
 * Holds stateless screen helpers and a keyboard watcher. putAboveKeyboard registers a global
 * layout listener on the decor view. The listener compares the visible window height with the
 * tallest height seen so far and calls the handler only when the open state flips.
 */
package com.velsadex.slib.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

/** Screen helpers: dp to px, light status bar, soft keyboard open/close reports. */
public class SScreen {
    private static final String TAG = "SScreen";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    public interface AboveKeyboardEventHander {
        void onKeyboardTurn(boolean open);
    }

    public static int dp2Px(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to
        // 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(int dp) {
        return dp2Px(dp);
    }

    public static void setStatusBarLightTheme(Activity a, boolean light) {
        // The light status bar flag needs API 23, so older devices are left unchanged.
        if (Build.VERSION.SDK_INT < 23) return;
        View decor = a.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        else flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /** Reports the soft keyboard turning on or off; the view stays where it is. */
    public static void putAboveKeyboard(Activity a, View view, final AboveKeyboardEventHander handler) {
        final View root = a.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect mRect = new Rect();
            private int mFullHeight;
            private boolean mOpen;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(mRect);
                int h = mRect.height();
                mFullHeight = Math.max(mFullHeight, h);
                // Open means the visible frame is more than a quarter of the screen height below
                // its maximum. On a 2000 px screen with a 1900 px maximum, a 1300 px frame drops
                // 600 > 500 and counts as open; a 1400 px frame drops exactly 500 and does not.
                boolean open = mFullHeight - h > Resources.getSystem().getDisplayMetrics().heightPixels / 4;
                if (open != mOpen) {
                    mOpen = open;
                    log("keyboard " + open);
                    handler.onKeyboardTurn(open);
                }
            }
        });
    }
}
