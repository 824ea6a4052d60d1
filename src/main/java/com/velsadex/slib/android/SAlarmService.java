/*
 * Schedules one broadcast of ACTION_MINUTE_TICK, limited to this app's package, a minute after
 * start is called. start and stop build an equal PendingIntent each time, so start replaces any
 * alarm still pending and stop cancels it. A receiver that wants a tick every minute has to call
 * start again.
 */
package com.velsadex.slib.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/** One-shot alarm a minute on that broadcasts ACTION_MINUTE_TICK to this app. */
public class SAlarmService {
    private static final String TAG = "SAlarmService";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    public static final String ACTION_MINUTE_TICK = "com.velsadex.slib.ACTION_MINUTE_TICK";

    private Context mContext;

    public SAlarmService(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Every call uses the same action, package and request code 0, so AlarmManager treats each
     * result as the same alarm.
     */
    private PendingIntent getTickIntent() {
        Intent intent = new Intent(ACTION_MINUTE_TICK).setPackage(mContext.getPackageName());
        return PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Sets (or resets) the alarm to go off one minute from now. */
    public void start() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        log("start");
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device, so the tick can
        // come late.
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60 * 1000, getTickIntent());
    }

    public void stop() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        log("stop");
        am.cancel(getTickIntent());
    }
}
