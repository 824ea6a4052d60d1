package com.velsadex.slib.platform;

import android.content.Context;

/** One day's card, a row of the library's slib_today table. */
public class SToday {
    int id;
    int depoch;
    String uriBg;
    String uriClip;
    String motto;
    int bgColor;
    int fontColor;
    int fontSizeDp;
    int maskColor;
    int likeNum;
    boolean liked;
    int createdAt;
    int updatedAt;

    public SToday(Context c) {
    }
}
