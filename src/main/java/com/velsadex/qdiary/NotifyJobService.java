package com.velsadex.qdiary;

import android.content.Context;
import android.util.Log;

import com.velsadex.slib.android.SJobServiceBase;

/**
 * Periodic job that drives the daily reminder check; what a run does is the handler that
 * MainActivity.initServices hands to schedule.
 */
public class NotifyJobService extends SJobServiceBase {
    private static final String TAG = "NotifyJobService";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    private static final int JOB_ID = 10001;
    // The platform's minimum period for a periodic job.
    private static final long JOB_PERIOD_MS = 15 * 60 * 1000L;

    static boolean schedule(Context context, SJobServiceBase.EventHandler handler) {
        log("schedule");
        return scheduleJob(context, NotifyJobService.class, JOB_ID, JOB_PERIOD_MS, handler);
    }
}
