/*
 * Shows a month calendar whose day bars are coloured by the mood stored for each day, with a hint
 * about the writing streak and total words beneath it. init wires the calendar callbacks. Each
 * month change reloads mCalBgList from DataController for that month and redraws, and getBarBg
 * then reads that list for every cell. Tapping a day that has a record scrolls the host's list to
 * it. Tapping an empty day toggles a bubble whose click opens EditActivity to create an entry for
 * that day. Body clicks, blank clicks, scrolling, the top button and Back all close the bubble.
 */
package com.velsadex.qdiary;

import android.content.Intent;
import android.graphics.PointF;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.calendarview.SCalendarViewBase;

public class PageCalendar extends STabFragmentBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "PageCalendar";

    private DataController mDc;
    private RelativeLayout mLayBody;
    private CalendarView mCalendarView;
    /**
     * Depoch of the first day of the month on screen, as reported by onMonthChanged; update()
     * reloads backgrounds for this month.
     */
    private int mMonthBeginDepoch;
    /**
     * Moods of the shown month keyed by depoch, rebuilt on every month change and every update();
     * a day with no entry reads as mood -1 in getBarBg.
     */
    private SparseIntArray mCalBgList;
    private NoDiaryHintBubble mNdhBubble;

    @Override
    protected int getLayoutRes() {
        return R.layout.page_calendar;
    }

    @Override
    protected void init() {
        log("init");
        final MainActivity host = (MainActivity) getHost();
        // Without a MainActivity host the page is left unwired: no controller, listeners or
        // calendar init.
        if (host == null) {
            return;
        }

        mDc = DataController.getInstance(getContext());

        mLayBody = (RelativeLayout) findViewById(R.id.lay_calendar_body);
        // Tapping the body outside other views dismisses the no-diary bubble.
        mLayBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNdhBubble.hide();
            }
        });

        mMonthBeginDepoch = 0; //mCalendarView will set actual value

        mCalendarView = (CalendarView) findViewById(R.id.scv_calendar_view);
        mCalendarView.setEventHandler(new SCalendarViewBase.EventHandler() {
            @Override
            public void onMonthChanged(int monthBeginDepoch) {
                log("mCalBgList monthBeginDepoch: " + monthBeginDepoch);
                // The month start is stored before loading so that later update() calls reload the
                // same month the calendar shows.
                mMonthBeginDepoch = monthBeginDepoch;
                mCalBgList = mDc.getBgList(mMonthBeginDepoch);
                log("mCalBgList: " + mCalBgList.size());
                mCalendarView.update();
            }

            @Override
            public boolean onSelected(int depoch, int r, int c) {
                log("onSelected " + depoch + ", " + r + ", " + c);
                // A day with a record moves the host to that entry in the list and closes any open
                // bubble.
                if (mDc.hasRecord(depoch)) {
                    host.scrollToList(depoch);
                    mNdhBubble.hide();
                } else {
                    // On an empty day a second tap while the bubble is up only closes it, so taps
                    // alternate between opening and closing.
                    if (mNdhBubble.isShowing()) {
                        mNdhBubble.hide();
                    } else {
                        // The bubble is anchored at the centre of the tapped cell; if the view
                        // gives no point for that row and column, nothing opens.
                        PointF pf = mCalendarView.getCenterPoint(r, c);
                        if (pf != null) {
                            openBubble(pf.x, pf.y, depoch);
                        }
                    }
                }
                // Returns false on every path, whichever branch ran.
                return false;
            }

            @Override
            public void onBlankClicked(int depoch, int r, int c) {
                mNdhBubble.hide();
            }

            @Override
            public void onScrollStatusChanged(boolean scrolling) {
                mNdhBubble.hide();
            }
        });
        mCalendarView.setDisplayEventHandler(new CalendarView.DisplayEventHandler() {
            @Override
            public int getBarBg(int depoch, int r, int c) {
                log("mCalBgList at getBarBg: " + mCalBgList.size());
                log("getBarBg " + depoch + " at r" + r + "c" + c);
                // The -1 default covers days with no stored mood, and Mood.getCalBg maps every
                // mood, including -1, to a bar background.
                int mood = mCalBgList.get(depoch, -1);
                log("getBarBg mood " + mood);
                int bg = Mood.getCalBg(mood);
                log("getBarBg bg " + bg);
                return bg;
            }
        });

        // The calendar is initialised 300 ms later, so onMonthChanged, and with it mCalBgList, is
        // not set until then.
        mCalendarView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCalendarView.init(host, PageCalendar.this);
            }
        }, 300);

        // The bubble view is looked up last, after the handlers that use it have been registered.
        mNdhBubble = (NoDiaryHintBubble) findViewById(R.id.lay_calendar_ndh_bub);
    }

    @Override
    public void update() {
        log("update");
        // Reloads the month last set by onMonthChanged (0 until the calendar reports one),
        // redraws, then refreshes the hint text.
        mCalBgList = mDc.getBgList(mMonthBeginDepoch);
        log("mCalBgList: " + mCalBgList.size());
        mCalendarView.update();
        updateHint();
    }

    @Override
    public void onTopBtnClick() {
        // The bubble is closed even when there is no host; only the jump back to today needs one.
        mNdhBubble.hide();
        MainActivity host = (MainActivity) getHost();
        if (host != null) {
            mCalendarView.returnToday();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed to close an open bubble; only when none is showing does the base class
        // handle it.
        if (mNdhBubble.isShowing()) {
            mNdhBubble.hide();
            return true;
        }
        return super.onBackPressed();
    }

    private void openBubble(float x, float y, final int depoch) {
        // The handler is replaced on each open so that its click captures this tap's depoch;
        // tapping the bubble starts EditActivity to create an entry for that day.
        mNdhBubble.setEventHandler(new NoDiaryHintBubble.EventHandler() {
            @Override
            public void onClick() {
                EditActivity.startActivityForResult((MainActivity) getHost(), EditActivity.ID_TO_CREATE_NEW, depoch);
            }
        });
        // x and y come from getCalendarView's cell centre and are passed with mLayBody as the
        // parent the bubble shows in.
        mNdhBubble.show(mLayBody, x, y);
    }

    private void updateHint() {
        String hint;
        // Time of the newest record; a value of 0 or less means there are no records, which
        // selects the start-writing hint below.
        int last = mDc.getLastRecordTime();
        int today = SDateTime.getDayBeginEpoch(0);
        log("updateHint last: " + last);
        log("updateHint today: " + today);
        if (last > 0) {
            // Both times are turned into day numbers so the gap counts whole days rather than
            // seconds.
            int lastDay = SDateTime.getDepoch(last);
            int todayDay = SDateTime.getDepoch(today);
            log("updateHint lastDay d: " + lastDay);
            log("updateHint todayDay d: " + todayDay);
            // A gap larger than one day means at least one missed day: last on day 100 and today
            // 103 gives 103 - 100 - 1 = 2 days not written. Writing today or yesterday falls
            // through to the streak message instead.
            if (lastDay < (todayDay - 1)) {
                hint = getString(R.string.some_days_not_write).
                        replace("X", "" + (todayDay - lastDay - 1));
            } else {
                // Consecutive writing days counted back from the last record's time.
                int days = mDc.getWriteDays(last);
                hint = getString(R.string.continue_for_some_days).
                        replace("X", "" + days);
            }

            int words = mDc.getWordCount();
            // A negative word count makes the host recompute counts and call updateHint again when
            // done. Meanwhile the hint shows without the total-words line.
            if (words < 0) {
                final MainActivity host = (MainActivity) getHost();
                if (host != null) {
                    host.amendWordCounts(new MainActivity.AmendWordCountsEventHandler() {
                        @Override
                        public void done() {
                            updateHint();
                        }
                    });
                }
            } else {
                hint += "\n" + getString(R.string.total_words).
                        replace("X", "" + words);
            }
        } else {
            // Shown when no record exists yet, in place of both the streak and the word lines.
            hint = getString(R.string.start_write_diray);
        }

        TextView tv = (TextView) findViewById(R.id.tv_calendar_hint);
        tv.setText(hint);
    }

    /**
     * Discards its message, so the log calls throughout the class have no effect.
     */
    private static void log(String log) {
    }
}
