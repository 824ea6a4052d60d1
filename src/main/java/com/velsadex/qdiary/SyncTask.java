/*
 * Adapts the library's sync task base to this app's Record type. The base class drives the sync
 * and calls these hooks; here the start and finish hooks only log when DEBUG is on, and received
 * records are not handled.
 */
package com.velsadex.qdiary;

import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.platform.SSyncTaskBase;

import java.util.List;

class SyncTask extends SSyncTaskBase {
    private static final String TAG = "SyncTask";
    private static final boolean DEBUG = true;

    SyncTask(SActivityBase act) {
        super(act);
    }

    @Override
    protected String getDbName() {
        return "";
    }

    @Override
    protected SRecord[] getRecordArray(int count) {
        // Gives the base class an array typed as Record, so the array it fills can hold Record
        // objects.
        return new Record[count];
    }

    @Override
    protected List<SRecord> getPushRecords() {
        return null;
    }

    @Override
    protected void onStarted(int count) {
        // count is the number reported by the base class when syncing starts.
        if (DEBUG) log("SyncTask onStarted " + count);
    }

    @Override
    protected void onReceiveRecords(SRecord[] records) {
    }

    @Override
    protected void onFinished() {
        if (DEBUG) log("SyncTask onFinished");
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }
}
