/*
 * Runs one sync cycle on a background HandlerThread as a string state machine that steps through
 * sync, pull, push and finish. Each step starts an asynchronous API call, and its callback records
 * the result in mState and mLen, then calls check(0) to post WorkerTask again for the next step.
 * Steps with nothing to do advance at once the same way. On finish, a message to SyncHandler runs
 * onFinished on the thread that constructed the task, not on the worker.
 */
package com.velsadex.slib.platform;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class SSyncTaskBase {
    private static final String TAG = "SSyncTaskBase";
    private static final boolean DEBUG = true;
    private static void log(String msg) {if (DEBUG) Log.i(TAG, msg);}

    private final static int SYNC_CHECK_INTERVAL = 1000 * 10;
    /**
     * Upper bound on records requested by one pull call.
     */
    private final static int SYNC_PACKET_SIZE = 300;

    private SActivityBase mHost;
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;
    private SyncHandler mSyncHandler;
    private SApiBase mApi;
    /**
     * Created without an explicit looper, so it delivers on the constructing thread's looper; the
     * weak reference lets the task be collected while messages are still queued.
     */
    private static class SyncHandler extends Handler {
        private WeakReference<SSyncTaskBase> mRef;

        SyncHandler(SSyncTaskBase host) {
            mRef = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mRef == null) return;
            SSyncTaskBase task = mRef.get();
            if (task == null) return;
            switch (msg.what) {
                case MSG_SYNC_STARTED:
                    task.onStarted(msg.arg1);
                    break;
                case MSG_SYNC_FINISHED:
                    task.onFinished();
                    break;
            }
        }
    }
    private Runnable mWorkerTask;

    /**
     * Each "_done" state makes the next run enter the following step, since each done state shares
     * a case with the next step's name.
     */
    private String mState = "idle";

    /**
     * Records still to pull: set from the sync response and reduced by each pull response.
     */
    private int mLen;

    // message constants
    private static final int MSG_SYNC_STARTED = 1;
    private static final int MSG_SYNC_FINISHED = 2;

    public SSyncTaskBase(SActivityBase host) {
        mHost = host;
        mSyncHandler = new SyncHandler(this);
    }

    /**
     * An existing thread is reused, but a fresh handler, API object and WorkerTask are made on
     * every call before the first run is posted.
     */
    public void start() {
        if (mWorkerThread == null) {
            mWorkerThread = new HandlerThread("SyncTask");
            mWorkerThread.start();
        }
        mWorkerHandler = new Handler(mWorkerThread.getLooper());
        mApi = new SApiBase(mHost, mWorkerThread.getLooper());
        mWorkerTask = new WorkerTask(this);
        mWorkerHandler.post(mWorkerTask);
    }

    public void check(int delayMs) {
        // Before start has run, this calls start and ignores delayMs.
        if (mWorkerHandler == null || mWorkerTask == null) {start(); return;}
        if (delayMs <= 0) mWorkerHandler.post(mWorkerTask);
        else mWorkerHandler.postDelayed(mWorkerTask, delayMs);
    }

    private class WorkerTask implements Runnable {
        private WeakReference<SSyncTaskBase> mRef;
        WorkerTask(SSyncTaskBase syncTask) {
            mRef = new WeakReference<>(syncTask);
        }

        @Override
        public void run() {
            if (mRef == null) return;
            SSyncTaskBase task =  mRef.get();
            if (task == null) return;

            switch (task.mState) {
                case "idle":
                case "sync":
                default:
                    task.mState = "sync";
                    mLen = 0;
                    String dbSync = task.getDbName();
                    // With no database name, sync is skipped; the pull step then skips too,
                    // because mLen is 0.
                    if (dbSync.isEmpty()) {
                        task.mState = "sync_done";
                        task.check(0);
                        return;
                    }
                    task.mApi.sync(dbSync, 0, new SApiBase.UserDataSyncRespHandler() {
                        @Override
                        public void respHandler(int errCode, int len) {
                            // The state advances whatever errCode is; len sets how many records
                            // the pull step fetches.
                            task.mLen = len;
                            task.mState = "sync_done";
                            task.check(0);
                        }
                    });
                    break;
                case "sync_done":
                case "pull":
                    task.mState = "pull";
                    String dbPull = task.getDbName();
                    if (dbPull.isEmpty() || task.mLen <= 0) {
                        task.mState = "pull_done";
                        task.check(0);
                        return;
                    }
                    // Example: mLen 750 pulls 300, then 300, then 150. The state stays "pull"
                    // while mLen is above 0, so each response re-enters this case, and a null
                    // array ends pulling.
                    final int len = task.mLen > SYNC_PACKET_SIZE ? SYNC_PACKET_SIZE : task.mLen;
                    task.mApi.pull(dbPull, 0, len, new SApiBase.UserDataPullRespHandler() {
                        @Override
                        public SRecord[] getRecordArray(int len) {
                            return task.getRecordArray(len);
                        }

                        @Override
                        public void respHandler(SRecord[] recvArray) {
                            if (recvArray != null) {
                                task.onReceiveRecords(recvArray);
                                task.mLen -= recvArray.length;
                            }
                            else task.mLen = 0;
                            if (task.mLen <= 0) task.mState = "pull_done";
                            task.check(0);
                        }
                    });
                    break;
                case "pull_done":
                case "push":
                    task.mState = "push";
                    // All pending records go out in one push call; the count in the response is
                    // not used.
                    List<SRecord> sendList = task.getPushRecords();
                    String dbPush = task.getDbName();
                    if (sendList == null || sendList.size() <= 0 || dbPush.isEmpty()) {
                        task.mState = "push_done";
                        task.check(0);
                        return;
                    }
                    task.mApi.push(dbPush, sendList, new SApiBase.UserDataPushRespHandler() {
                        @Override
                        public void respHandler(int sendNum) {
                            task.mState = "push_done";
                            task.check(0);
                        }
                    });
                    break;
                case "push_done":
                case "finish":
                    task.mState = "finish";
                    // Sent through SyncHandler so onFinished runs on its thread rather than the
                    // worker thread.
                    Message msg = Message.obtain(task.mSyncHandler, MSG_SYNC_FINISHED, 0, 0);
                    msg.sendToTarget();
                    break;
            }
        }
    }

    /**
     * Drops pending worker runs and lets already queued messages finish before the thread quits. A
     * later check then restarts through start, because the handler is null.
     */
    public void release() {
        if (mWorkerHandler != null) {
            mWorkerHandler.removeCallbacks(mWorkerTask);
            mWorkerHandler = null;
        }
        if (mWorkerThread != null) {
            mWorkerThread.quitSafely();
            mWorkerThread = null;
        }
    }

    protected abstract void onStarted(int sum);
    protected abstract String getDbName();
    protected abstract SRecord[] getRecordArray(int len);
    protected abstract void onReceiveRecords(SRecord[] recvArray);
    protected abstract List<SRecord> getPushRecords();
    protected abstract void onFinished();
}
