package com.velsadex.slib.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/** Settings kept in the "slib_configs" preferences; an app's Configs extends it with its own keys. */
public class SConfigsBase {
    private static final String TAG = "SConfigsBase";
    private static final boolean DEBUG = false;
    private static void log(String msg) {if (DEBUG) Log.i(TAG, msg);}

    private static final String KEY_FONT_SIZE = "SLIB_FONT_SIZE";
    private static final String KEY_PASSWORD = "SLIB_PASSWORD";

    protected static SharedPreferences sSp;

    public static void load(Context c) {
        sSp = c.getApplicationContext().getSharedPreferences("slib_configs", Context.MODE_PRIVATE);
    }

    /** 0 small, 1 normal (the default), 2 large. */
    public static int getFontSize() {
        return sSp.getInt(KEY_FONT_SIZE, 1);
    }

    public static void setFontSize(int size) {
        sSp.edit().putInt(KEY_FONT_SIZE, size).apply();
    }

    /** "" when no password is set. */
    public static String getPassword() {
        String pwd = sSp.getString(KEY_PASSWORD, "");
        return pwd != null ? pwd : "";
    }

    public static void setPassword(String pwd) {
        sSp.edit().putString(KEY_PASSWORD, pwd != null ? pwd : "").apply();
    }
}
