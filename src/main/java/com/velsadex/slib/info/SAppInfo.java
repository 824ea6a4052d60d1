package com.velsadex.slib.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Locale;

/** Facts about the app and the device's language. */
public class SAppInfo {
    private static final String TAG = "SAppInfo";
    private static final boolean DEBUG = false;
    private static void log(String msg) {if (DEBUG) Log.i(TAG, msg);}

    /** The versionName, or "" when it can't be read. */
    public static String getVer(Context c) {
        try {
            String ver = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            return ver != null ? ver : "";
        } catch (PackageManager.NameNotFoundException e) {
            log("Exception: " + e.getMessage());
        }
        return "";
    }

    /** The group the app belongs to on the server: its package name. */
    public static String getGroupId(Context c) {
        return c.getPackageName();
    }

    /** "zh-cn", "zh-tw" (Taiwan, Hong Kong, Macau or Traditional script), else the language code. */
    public static String getLang() {
        Locale l = Locale.getDefault();
        if (!"zh".equals(l.getLanguage())) return l.getLanguage();
        String country = l.getCountry();
        boolean tw = "Hant".equals(l.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
        return tw ? "zh-tw" : "zh-cn";
    }
}
