package com.velsadex.slib.info;

import android.content.SharedPreferences;
import android.util.Log;

/** The signed-in account, kept in SConfigsBase's preferences; id 0 and no token mean none. */
public class SUserAcc {
    private static final String TAG = "SUserAcc";
    private static final boolean DEBUG = false;
    private static void log(String msg) {if (DEBUG) Log.i(TAG, msg);}

    private static final String KEY_ID = "SLIB_USR_ID";
    private static final String KEY_TOKEN = "SLIB_USR_TOKEN";

    public long id = 0;
    public String token = "";

    /** Stays empty until SConfigsBase.load has run. */
    public void load() {
        SharedPreferences sp = SConfigsBase.sSp;
        if (sp == null) return;
        id = sp.getLong(KEY_ID, 0);
        token = sp.getString(KEY_TOKEN, "");
    }

    /** Saving an empty account signs out. */
    public void save() {
        SharedPreferences sp = SConfigsBase.sSp;
        if (sp == null) return;
        sp.edit().putLong(KEY_ID, id).putString(KEY_TOKEN, token != null ? token : "").apply();
    }
}
