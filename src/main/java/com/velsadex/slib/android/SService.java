/*
 * Checks whether a service with a given fully qualified class name appears in ActivityManager's
 * list of running services.
 */
package com.velsadex.slib.android;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

/** Service helpers. */
public class SService {
    private static final String TAG = "SService";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    /** True when a service of the given class name is running. */
    public static boolean isRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        // Integer.MAX_VALUE asks for every entry. From API 26, the list holds only this app's own
        // services.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        if (list == null) return false;
        for (ActivityManager.RunningServiceInfo info : list) {
            // Only the class name is compared, not the package, and it must match exactly.
            if (info.service != null && className.equals(info.service.getClassName())) {
                log("running: " + className);
                return true;
            }
        }
        return false;
    }
}
