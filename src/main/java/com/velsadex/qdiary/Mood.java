/*
 * Maps a mood index to its icon and calendar background through two parallel arrays indexed by the
 * constants NONE through SICK. Out-of-range indices fall back to a white calendar background, and
 * showImage ignores them.
 */
package com.velsadex.qdiary;

import android.util.Log;
import android.widget.ImageView;

public class Mood {
    private static final boolean DEBUG = false;
    private static final String TAG = "Mood";
    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    public static int size() {
        return MOOD_DRAWABLE_RES.length;
    }

    /**
     * Out-of-range input such as -1 or 10 yields img_cal_bg_w. NONE (0) still maps to
     * img_cal_bg_g.
     */
    public static int getCalBg(int moodIndex) {
        if (moodIndex >= 0 && moodIndex < MOOD_CAL_BG_RES.length) {
            return MOOD_CAL_BG_RES[moodIndex];
        }
        return R.drawable.img_cal_bg_w;
    }

    public static void showImage(ImageView iv, int moodIndex) {
        if (iv == null)
            return;
        // Invalid indices leave whatever image the view already shows.
        if (moodIndex < 0 || moodIndex >= MOOD_DRAWABLE_RES.length)
            return;

        iv.setImageResource(MOOD_DRAWABLE_RES[moodIndex]);
    }

    /**
     * Holds one of the constants below; the constructors do not range-check it.
     */
    public int index;

    public Mood() {
        index = 0;
    }

    public Mood(int moodIndex) {
        index = moodIndex;
    }

    /**
     * Each constant is a position in both MOOD_DRAWABLE_RES and MOOD_CAL_BG_RES, so the array
     * order must follow these values.
     */
    public static int NONE = 0;
    public static int SAD = 1;
    public static int SMILE = 2;
    public static int LAUGH = 3;
    public static int CUTE = 4;
    public static int DEVIL = 5;
    public static int DAZE = 6;
    public static int CRY = 7;
    public static int YES = 8;
    public static int SICK = 9;

    private static final int[] MOOD_DRAWABLE_RES = {
            R.drawable.img_mood_none,
            R.drawable.img_mood_sad,
            R.drawable.img_mood_smile,
            R.drawable.img_mood_laugh,
            R.drawable.img_mood_cute,
            R.drawable.img_mood_devil,
            R.drawable.img_mood_daze,
            R.drawable.img_mood_cry,
            R.drawable.img_mood_yes,
            R.drawable.img_mood_sick,
    };

    /**
     * Must be at least as long as MOOD_DRAWABLE_RES, because size() counts only the drawable
     * array.
     */
    private static final int[] MOOD_CAL_BG_RES = {
            R.drawable.img_cal_bg_g,
            R.drawable.img_cal_bg_r,
            R.drawable.img_cal_bg_g,
            R.drawable.img_cal_bg_y,
            R.drawable.img_cal_bg_y,
            R.drawable.img_cal_bg_r,
            R.drawable.img_cal_bg_g,
            R.drawable.img_cal_bg_b,
            R.drawable.img_cal_bg_y,
            R.drawable.img_cal_bg_b,
    };
}
