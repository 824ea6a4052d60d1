/*
 * Maps a background style index to drawable resources, with one table for full backgrounds and one
 * for image previews. Index 0 is a placeholder slot: both lookups treat it, negative values and
 * any index at or past the table length as "no style". For those, setBg paints plain white and
 * showImage clears the image.
 */
package com.velsadex.qdiary;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

public class StyleBg {
    private static final String TAG = "StyleBg";
    private static final boolean DEBUG = false;

    /**
     * Slot 0 holds 0 so that indices 1 to 11 line up with the numbered drawables.
     */
    private static final int[] STYLE_BG_DRAWABLE_RES = {
            0,
            R.drawable.img_style_bg_01,
            R.drawable.img_style_bg_02,
            R.drawable.img_style_bg_03,
            R.drawable.img_style_bg_04,
            R.drawable.img_style_bg_05,
            R.drawable.img_style_bg_06,
            R.drawable.img_style_bg_07,
            R.drawable.img_style_bg_08,
            R.drawable.img_style_bg_09,
            R.drawable.img_style_bg_10,
            R.drawable.img_style_bg_11};
    /**
     * Shares its indexing with the full table; entries 8 to 11 reuse the same drawables as the
     * full table.
     */
    private static final int[] STYLE_BG_S_DRAWABLE_RES = {
            0,
            R.drawable.img_style_bg_01s,
            R.drawable.img_style_bg_02s,
            R.drawable.img_style_bg_03s,
            R.drawable.img_style_bg_04s,
            R.drawable.img_style_bg_05s,
            R.drawable.img_style_bg_06s,
            R.drawable.img_style_bg_07s,
            R.drawable.img_style_bg_08,
            R.drawable.img_style_bg_09,
            R.drawable.img_style_bg_10,
            R.drawable.img_style_bg_11};

    public StyleBg() {
        this.index = 0;
    }

    public StyleBg(int index) {
        this.index =  index;
    }

    /**
     * Index into the two drawable tables, where 0 means no style.
     */
    public int index;

    /**
     * Counts slot 0 too: this returns 12, but only indices 1 to 11 select a drawable.
     */
    public static int size() {
        return STYLE_BG_DRAWABLE_RES.length;
    }

    public static void setBg(View view, int index) {
        if (view == null) return ;
        // For example, index 3 loads img_style_bg_03, while 0 or 12 gives a white background.
        if ((index > 0) && (index < STYLE_BG_DRAWABLE_RES.length)) {
            view.setBackgroundResource(STYLE_BG_DRAWABLE_RES[index]);
        } else {
            view.setBackgroundColor(Color.WHITE);
        }
    }

    public static void showImage(ImageView imageView, int styleBgIndex) {
        // Unlike setBg, there is no null check on the view here.
        if ((styleBgIndex > 0) && (styleBgIndex < STYLE_BG_S_DRAWABLE_RES.length)) {
            imageView.setImageResource(STYLE_BG_S_DRAWABLE_RES[styleBgIndex]);
        } else {
            // Resource 0 clears the image.
            imageView.setImageResource(0);
        }
    }

    private static void log(String msg) {
    }
}
