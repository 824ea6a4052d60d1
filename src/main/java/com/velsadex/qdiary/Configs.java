/*
 * Keeps app settings as static typed getters and setters over the inherited SharedPreferences
 * handle sSp, keyed by the names of the CFG constants. DataController.checkForNotification calls
 * Configs.load(context) before its first read. Writes use apply, so later reads see the new value
 * at once while the disk write finishes in the background. Typefaces are also loaded here, from
 * the assets fonts folder.
 */
package com.velsadex.qdiary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;

import com.velsadex.slib.info.SConfigsBase;

class Configs extends SConfigsBase {
    private static final boolean DEBUG = false;
    private static final String  TAG = "Configs";

    /**
     * Passed to getFont, which opens assets/fonts/antonio_bold.ttf.
     */
    static final String FONT_DATE_NUMBER = "antonio_bold.ttf";

    /**
     * Each constant's name, returned by toString, is its preferences key. Renaming a constant
     * makes its stored value read back as the default; reordering the constants changes nothing.
     */
    private enum CFG {
        DEF_BG_ID, COPY_PICS, LAST_NOTIFY_DATE, GUIDE_ON,
        NOTIFICATION_ON, SYNCHRONIZATION, ALREADY_SCORED, PARAMS_LAST_SYNC_TIMESTAMP, PARAMS_LAST_SYNC_VERSION
    }

    static Typeface getFont(Context context, String fontPath) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPath);
    }

    static int getDefBgId() {
        return sSp.getInt(CFG.DEF_BG_ID.toString(),0);
    }

    static void setDefBgId(int id) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.DEF_BG_ID.toString(), id);
        editor.apply();
    }

    static boolean needCopyPics() {
        return sSp.getBoolean(CFG.COPY_PICS.toString(),false);
    }

    static void setCopyPics(boolean copyPics) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(CFG.COPY_PICS.toString(), copyPics);
        editor.apply();
    }

    /**
     * Holds the depoch of the last reminder that checkForNotification sent. The default 0 lets the
     * first qualifying day send.
     */
    static int getLastNotifyDate() {
        return sSp.getInt(CFG.LAST_NOTIFY_DATE.toString(),0);
    }

    static void setLastNotifyDate(int date) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.LAST_NOTIFY_DATE.toString(), date);
        editor.apply();
    }

    /**
     * Defaults to true, so the guide shows until false is stored.
     */
    static boolean isGuideOn() {
        return sSp.getBoolean(CFG.GUIDE_ON.toString(),true);
    }

    static void setGuideOn(boolean on) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(CFG.GUIDE_ON.toString(), on);
        editor.apply();
    }

    static boolean isNotificationOn() {
        return sSp.getBoolean(CFG.NOTIFICATION_ON.toString(), false);
    }

    static void setNotificationOn(boolean on) {
        sSp.edit().putBoolean(CFG.NOTIFICATION_ON.toString(), on).apply();
    }

    /**
     * 0 off, 1 wifi only, 2 wifi and data.
     */
    static int getSynchronization() {
        return sSp.getInt(CFG.SYNCHRONIZATION.toString(), 0);
    }

    /**
     * The value is stored as given, with no check against the 0 to 2 range.
     */
    static void setSynchronization(int value) {
        sSp.edit().putInt(CFG.SYNCHRONIZATION.toString(), value).apply();
    }

    static void setAlreadyScored(boolean scored) {
        sSp.edit().putBoolean(CFG.ALREADY_SCORED.toString(), scored).apply();
    }

    static int getParamsLastSyncTimestamp() {
        return sSp.getInt(CFG.PARAMS_LAST_SYNC_TIMESTAMP.toString(), 0);
    }

    static void setParamsLastSyncTimestamp(int timestamp) {
        sSp.edit().putInt(CFG.PARAMS_LAST_SYNC_TIMESTAMP.toString(), timestamp).apply();
    }

    static void setParamsLastSyncVersion(String version) {
        sSp.edit().putString(CFG.PARAMS_LAST_SYNC_VERSION.toString(), version).apply();
    }

    private static void log(String s) {
        if (DEBUG)
            Log.i(TAG, s);
    }
}
