/*
 * Main tabbed screen of the app: it sets the base-class flags, builds three tab pages and starts
 * the sync task, job scheduling and alarm service. While the activity is alive, a broadcast
 * receiver watches clock, date and locale changes plus the alarm's minute tick. It refreshes the
 * current page when the day value changes, and re-arms the alarm and checks notifications on every
 * tick. Pages call back into it to jump to the list with a target day, to run the polled
 * word-count amend loop and to get a delayed done signal for picture file operations. The two
 * Handler fields double as "pending" markers and are cleared in onDestroy.
 */
package com.velsadex.qdiary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.velsadex.slib.activity.tab.STabActivityBase;
import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.activity.tab.STabPageInfo;
import com.velsadex.slib.ad.activity.ad.SAdActivity;
import com.velsadex.slib.android.SAlarmService;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.android.SJobServiceBase;
import com.velsadex.slib.android.SService;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;

public class MainActivity extends STabActivityBase {
    private static final boolean DEBUG = true;
    private static final String TAG = "MainActivity";
    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    public static final int REQUEST_CODE_EDIT = 20001;
    public static final int REQUEST_CODE_VIEW = 20002;
    public static final int REQUEST_CODE_FULL_VIEW = 20003;

    /**
     * Value of SDateTime.getDepoch(0) at the last resume or detected day change; each
     * ACTION_TIME_TICK compares against it to decide whether the page needs a refresh.
     */
    private int mCurDepoch = 0;
    /**
     * Set by scrollToList, read by the list page through getListTargetDepoch, and kept until
     * clrListTargetDepoch resets it to 0.
     */
    private int mListTargetDepoch = 0;
    private SyncTask mSyncTask;
    private BasicReceiver mBasicReceiver;
    /**
     * Non-null only while an amend loop is pending, so amendWordCounts starts at most one loop at
     * a time.
     */
    private Handler mHandler;
    private AmendWordCountsEventHandler mAmendWordCountsEventHandler;
    private Runnable mRunnableAmendWordCounts = new Runnable() {
        @Override
        public void run() {
            // Polls until amendLastWordCount reports true; mHandler is cleared first so a later
            // amendWordCounts call can start a new loop, then the most recently registered handler
            // is told it is done.
            if (DataController.getInstance(MainActivity.this).amendLastWordCount()) {
                mHandler = null;
                if (mAmendWordCountsEventHandler != null)
                    mAmendWordCountsEventHandler.done();
            } else {
                // Not finished yet, so the runnable reposts itself and retries every 200 ms.
                mHandler.postDelayed(mRunnableAmendWordCounts, 200);
            }
        }
    };
    /**
     * Holds the single pending file-op callback; copyPics and removeCopiedPics cancel it before
     * posting a new one.
     */
    private Handler mFileHandler;
    private FileOpsEventHandler mFileOpsEventHandler;
    private Runnable mRunnableFileOps = new Runnable() {
        @Override
        public void run() {
            // Only the handler registered by the latest copyPics or removeCopiedPics call receives
            // done.
            if (mFileOpsEventHandler != null)
                mFileOpsEventHandler.done();
        }
    };
    private SAlarmService mAlarmService;

    @Override
    protected STabPageInfo[] onFrameworkCreate(Bundle savedInstanceState) {
        autoQueryStatInterval = 120;

        tabStyle = 1;
        isMainActivity = true;
        adActivityClass = SAdActivity.class;
        needNotificationPermission = true;

        SScreen.setStatusBarLightTheme(this, true);
        // Created once here, started on each resume and released in onDestroy.
        mSyncTask = new SyncTask(this);
        initServices();

        // Array positions must match the indices in getSTabPage: 0 is the diary page, 1 the
        // calendar, 2 the "me" page. Only the calendar has a top button; 0 means none.
        STabPageInfo[] pageInfoList = new STabPageInfo[3];
        pageInfoList[0] = new STabPageInfo();
        pageInfoList[0].pageBgIconResId = R.drawable.img_tab_diary_d;
        pageInfoList[0].pageHiIconResId = R.drawable.img_tab_diary_h;
        pageInfoList[0].tabNameResId = R.string.diary;
        pageInfoList[0].titleColorResId = R.color.colorMajorBlack;
        pageInfoList[0].pageTopBtnResId = 0;
        pageInfoList[1] = new STabPageInfo();
        pageInfoList[1].pageBgIconResId = R.drawable.img_tab_calendar_d;
        pageInfoList[1].pageHiIconResId = R.drawable.img_tab_calendar_h;
        pageInfoList[1].tabNameResId = R.string.calendar;
        pageInfoList[1].titleColorResId = R.color.colorMajorBlack;
        pageInfoList[1].pageTopBtnResId = R.drawable.img_calendar_today;
        pageInfoList[2] = new STabPageInfo();
        pageInfoList[2].pageBgIconResId = R.drawable.img_tab_me_d;
        pageInfoList[2].pageHiIconResId = R.drawable.img_tab_me_h;
        pageInfoList[2].tabNameResId = R.string.me;
        pageInfoList[2].titleColorResId = R.color.colorMajorBlack;
        pageInfoList[2].pageTopBtnResId = 0;
        return pageInfoList;
    }

    @Override
    protected STabFragmentBase getSTabPage(int i) {
        // Returns null for any index outside 0 to 2.
        switch (i) {
            case 0:
                return new PageToday();
            case 1:
                return new PageCalendar();
            case 2:
                return new PageMe();
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Refreshed on every resume, so the first tick after a resume compares against the current
        // day.
        mCurDepoch = SDateTime.getDepoch(0);
        registerBasicReceiver();
        mAlarmService.start();
        // Assigned before super.onResume(), so the value is already in place when the base class's
        // resume runs.
        needCheckStoragePermission = DataController.getInstance(this).hasPicture();
        super.onResume();

        mSyncTask.start();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending callbacks keeps the amend and file-op runnables from firing on a
        // destroyed activity. Nulling the handlers lets a later call create fresh ones.
        mSyncTask.release();
        unregisterBasicReceiver();
        mAlarmService.stop();
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableAmendWordCounts);
            mHandler = null;
        }
        if (mFileHandler != null) {
            mFileHandler.removeCallbacks(mRunnableFileOps);
            mFileHandler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onAccParamsUpdated(String pairStr) {
        log("onAccParamsUpdated " + (pairStr == null ? "NULL" : pairStr));
        Params.accParamsUpdated(this, pairStr);
    }

    /**
     * The target stays in mListTargetDepoch until the list page clears it, so it survives the page
     * switch.
     */
    void scrollToList(int depoch) {
        mListTargetDepoch = depoch;
        scrollToPage(0);
    }

    void scrollToCalendar() {
        scrollToPage(1);
    }

    void updateSearchButton(int resId) {
        setTopButton(0, resId, 0, null, null);
    }

    int getListTargetDepoch() {
        return mListTargetDepoch;
    }

    void clrListTargetDepoch() {
        mListTargetDepoch = 0;
    }

    /**
     * A later call while a loop is pending only swaps the handler. Example: A then B in quick
     * succession gives one loop, B.done() is called once and A is never called. The first attempt
     * runs after 10 ms.
     */
    void amendWordCounts(AmendWordCountsEventHandler eventHandler) {
        mAmendWordCountsEventHandler = eventHandler;
        if (mHandler == null) {
            mHandler = new Handler();
            mHandler.postDelayed(mRunnableAmendWordCounts, 10);
        }
    }

    interface AmendWordCountsEventHandler {
        void done();
    }

    interface FileOpsEventHandler {
        void done();
    }

    /**
     * Cancels any pending callback, so only the newest handler is notified, about 1000 ms later on
     * the calling thread's looper.
     */
    void copyPics(FileOpsEventHandler eventHandler) {
        if (mFileHandler != null) {
            mFileHandler.removeCallbacks(mRunnableFileOps);
            mFileHandler = null;
        }

        mFileOpsEventHandler = eventHandler;
        mFileHandler = new Handler();
        mFileHandler.postDelayed(mRunnableFileOps, 1000);
    }

    /**
     * Follows the same cancel-then-post path as copyPics, with the same 1000 ms delay.
     */
    void removeCopiedPics(FileOpsEventHandler eventHandler) {
        if (mFileHandler != null) {
            mFileHandler.removeCallbacks(mRunnableFileOps);
            mFileHandler = null;
        }

        mFileOpsEventHandler = eventHandler;
        mFileHandler = new Handler();
        mFileHandler.postDelayed(mRunnableFileOps, 1000);
    }

    private void registerBasicReceiver() {
        // Registered once, on the first resume, and kept until onDestroy.
        if (mBasicReceiver != null)
            return;
        mBasicReceiver = new BasicReceiver();

        // System time, date and locale broadcasts plus the alarm service's own minute tick, all
        // handled in BasicReceiver.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_TIME_TICK);
        iFilter.addAction(Intent.ACTION_TIME_CHANGED);
        iFilter.addAction(Intent.ACTION_DATE_CHANGED);
        iFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        iFilter.addAction(SAlarmService.ACTION_MINUTE_TICK);
        registerReceiver(mBasicReceiver, iFilter);
    }

    private void unregisterBasicReceiver() {
        // Guarded so a second onDestroy path or a never-resumed activity does not unregister
        // twice.
        if (mBasicReceiver != null) {
            unregisterReceiver(mBasicReceiver);
            mBasicReceiver = null;
        }
    }

    private void initServices() {
        // On Lollipop and later a job is scheduled that checks for notifications only when
        // MainService is not already running. On older systems only an error is logged.
        if (SBuild.isLollipop()) {
            if (!NotifyJobService.schedule(this, new SJobServiceBase.EventHandler() {
                @Override
                public void onStart(Context context) {
                    if (SService.isRunning(context, "com.velsadex.qdiary.MainService")) {
                        log("Service com.velsadex.qdiary.MainService is running.");
                    } else {
                        DataController.checkForNotification(context);
                    }
                }

                @Override
                public void onStop() {
                }
            })) {
                // Logged when schedule returns false.
                log("系统未能初始化JobScheduler！");
            }
        } else {
            Log.e(TAG, "系统不支持JobScheduler！");
        }
        // onResume, onDestroy and BasicReceiver call mAlarmService without a null check, so it has
        // to be created here.
        mAlarmService = new SAlarmService(this);
    }

    private class BasicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case Intent.ACTION_TIME_TICK:
                        // The page refreshes only when the day value differs from mCurDepoch. The
                        // alarm restart and notification check run on every tick.
                        int depoch = SDateTime.getDepoch(0);
                        if (depoch != mCurDepoch) {
                            mCurDepoch = depoch;
                            updateCurrentPage();
                        }
                        mAlarmService.start();
                        DataController.checkForNotification(MainActivity.this);
                        break;

                    case Intent.ACTION_TIME_CHANGED:
                    case Intent.ACTION_DATE_CHANGED:
                    case Intent.ACTION_LOCALE_CHANGED:
                        // Refreshes unconditionally and leaves mCurDepoch as it is; the next
                        // minute tick syncs it if the day changed.
                        updateCurrentPage();
                        break;

                    case SAlarmService.ACTION_MINUTE_TICK:
                        // Same work as ACTION_TIME_TICK, minus the day check.
                        mAlarmService.start();
                        DataController.checkForNotification(MainActivity.this);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
