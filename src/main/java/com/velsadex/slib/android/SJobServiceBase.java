/*
 * Runs a periodic JobScheduler job whose work is done by a handler kept in a static field. A
 * subclass calls scheduleJob, which stores the handler and registers that subclass as the job's
 * service. Each run then calls the handler's onStart with the service as context, and a stop by
 * the system calls its onStop.
 */
package com.velsadex.slib.android;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

/** Base of the app's periodic jobs: each run calls the handler given to the subclass's schedule. */
public abstract class SJobServiceBase extends JobService {
    private static final String TAG = "SJobServiceBase";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    public interface EventHandler {
        void onStart(Context context);
        void onStop();
    }

    /**
     * One slot shared by every subclass, so the last scheduleJob call decides the handler for all
     * jobs. It is null in a fresh process until scheduleJob runs again.
     */
    private static EventHandler sHandler;

    /** Keeps the handler and schedules cls as a periodic job; true when JobScheduler accepts it. */
    protected static boolean scheduleJob(Context context, Class<? extends SJobServiceBase> cls,
                                         int jobId, long periodMs, EventHandler handler) {
        sHandler = handler;
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js == null) return false;
        JobInfo info = new JobInfo.Builder(jobId, new ComponentName(context, cls))
                .setPeriodic(periodMs)
                .build();
        int result = js.schedule(info);
        log("schedule " + cls.getName() + ": " + result);
        return result == JobScheduler.RESULT_SUCCESS;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        log("onStartJob");
        if (sHandler != null) sHandler.onStart(this);
        // false tells JobScheduler the work is finished once onStart returns, so onStart has to do
        // its work on this thread.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        log("onStopJob");
        if (sHandler != null) sHandler.onStop();
        // false asks JobScheduler not to retry this run.
        return false;
    }
}
