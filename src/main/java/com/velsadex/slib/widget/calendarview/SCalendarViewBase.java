/*
 * Draws one month as 42 cells starting on the Sunday on or before its first day, working
 * throughout in depochs. showMonth derives the month's first day, its neighbours' first days and
 * the grid's first day; update then hands every cell its depoch and owning month to the subclass's
 * itemUpdate. The header arrows and returnToday move the month and report it through the
 * EventHandler, and a cell tap becomes onSelected for a selectable day of the shown month or
 * onBlankClicked for any other cell.
 */
package com.velsadex.slib.widget.calendarview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Month calendar: a header (prev, "yyyy-MM", next) over a 6x7 grid of getItemLayout() cells,
 * weeks starting on Sunday. Days are depochs (SDateTime local day numbers). Cells carry tag "r,c".
 */
public abstract class SCalendarViewBase extends LinearLayout {
    private static final String TAG = "SCalendarViewBase";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    /**
     * Six weeks always suffice: the grid starts at most 6 days before the 1st and a month has at
     * most 31 days, so its last day falls at most on cell 36 of 0 to 41.
     */
    private static final int ROWS = 6;
    private static final int COLS = 7;

    private SActivityBase mHost;
    private STabFragmentBase mPage;
    private EventHandler mEventHandler;
    private TextView mTvTitle;
    private ViewGroup[][] mCells;
    private int mMonthBegin;
    private int mPrevMonthBegin;
    private int mNextMonthBegin;
    private int mGridStart;

    public interface EventHandler {
        void onMonthChanged(int monthBeginDepoch);
        boolean onSelected(int depoch, int r, int c);
        void onBlankClicked(int depoch, int r, int c);
        void onScrollStatusChanged(boolean scrolling);
    }

    public SCalendarViewBase(Context context) {
        this(context, null);
    }

    public SCalendarViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCalendarViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        build();
    }

    public SCalendarViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        build();
    }

    protected abstract int getItemLayout();

    protected abstract void onPrevBtnClicked();

    protected abstract void onNextBtnClicked();

    protected abstract boolean selectable(int depoch);

    protected abstract boolean itemUpdate(ViewGroup vg, int pageMonthBeginDepoch, int depoch, int row, int col, int monthBeginDepoch);

    protected boolean inFuture(int depoch) {
        return depoch > SDateTime.getDepoch(0);
    }

    protected boolean isToday(int depoch) {
        return depoch == SDateTime.getDepoch(0);
    }

    public void init(SActivityBase host, STabFragmentBase page) {
        mHost = host;
        mPage = page;
        // returnToday both shows the current month and reports it, so init gives an already set
        // handler its first onMonthChanged.
        returnToday();
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public void returnToday() {
        showMonth(monthBeginOf(SDateTime.getDepoch(0)));
        monthChanged();
    }

    /**
     * Redraws all 42 cells of the shown month.
     */
    public void update() {
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                // Cells are consecutive days in row order; e.g. with mGridStart 100, cell (1, 3)
                // is day 110.
                int depoch = mGridStart + r * COLS + c;
                // Days before the shown month belong to the previous month, and days from
                // mNextMonthBegin on belong to the next one.
                int monthBegin = depoch < mMonthBegin ? mPrevMonthBegin
                        : (depoch >= mNextMonthBegin ? mNextMonthBegin : mMonthBegin);
                itemUpdate(mCells[r][c], mMonthBegin, depoch, r, c, monthBegin);
            }
        }
    }

    /**
     * The centre of cell (r, c) in this view's parent's coordinates, or null for no such cell.
     */
    public PointF getCenterPoint(int r, int c) {
        if (r < 0 || r >= ROWS || c < 0 || c >= COLS) return null;
        View v = mCells[r][c];
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        // getX and getY are relative to each view's parent, so summing them up to this view gives
        // this view's coordinates; adding this view's own X and Y then moves the point into its
        // parent's space.
        while (v != this) {
            x += v.getX();
            y += v.getY();
            v = (View) v.getParent();
        }
        return new PointF(x + getX(), y + getY());
    }

    private void build() {
        setOrientation(VERTICAL);
        Context ctx = getContext();
        LinearLayout header = new LinearLayout(ctx);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView prev = makeHeaderText(R.id.slib_cal_prev, "<");
        mTvTitle = makeHeaderText(R.id.slib_cal_title, "");
        TextView next = makeHeaderText(R.id.slib_cal_next, ">");
        header.addView(prev);
        header.addView(mTvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month is switched before the subclass hook and the report, so both see the
                // new month.
                showMonth(mPrevMonthBegin);
                onPrevBtnClicked();
                monthChanged();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(mNextMonthBegin);
                onNextBtnClicked();
                monthChanged();
            }
        });

        LayoutInflater inflater = LayoutInflater.from(ctx);
        mCells = new ViewGroup[ROWS][COLS];
        for (int r = 0; r < ROWS; r++) {
            LinearLayout row = new LinearLayout(ctx);
            for (int c = 0; c < COLS; c++) {
                FrameLayout cell = new FrameLayout(ctx);
                cell.setTag(r + "," + c);
                // getItemLayout runs here, inside the constructor, before any subclass field
                // initialisers have run.
                inflater.inflate(getItemLayout(), cell, true);
                final int fr = r;
                final int fc = c;
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCellClicked(fr, fc);
                    }
                });
                mCells[r][c] = cell;
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Shows the current month without reporting it; mTvTitle must already exist at this point
        // because showMonth sets its text.
        showMonth(monthBeginOf(SDateTime.getDepoch(0)));
    }

    private TextView makeHeaderText(int id, String text) {
        TextView tv = new TextView(getContext());
        tv.setId(id);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int pad = SScreen.dp2Px(12);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        return tv;
    }

    private void onCellClicked(int r, int c) {
        int depoch = mGridStart + r * COLS + c;
        log("cell " + r + "," + c + " depoch " + depoch);
        if (mEventHandler == null) return;
        // A day outside the shown month, or one the subclass says is not selectable, counts as
        // blank.
        if (depoch >= mMonthBegin && depoch < mNextMonthBegin && selectable(depoch)) {
            mEventHandler.onSelected(depoch, r, c);
        } else {
            mEventHandler.onBlankClicked(depoch, r, c);
        }
    }

    private void showMonth(int monthBegin) {
        mMonthBegin = monthBegin;
        // The day before the 1st lies in the previous month, so its month start is that month's
        // first day.
        mPrevMonthBegin = monthBeginOf(monthBegin - 1);
        // No month is longer than 31 days, so the 1st plus 31 always lands in the next month; e.g.
        // from 1 February in a 28-day year it lands on 4 March, giving 1 March.
        mNextMonthBegin = monthBeginOf(monthBegin + 31);
        // The day start is multiplied by 1000, so it is taken as seconds; Calendar then reads the
        // weekday in the default time zone.
        long millis = SDateTime.getDayBeginEpoch(monthBegin) * 1000L;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // DAY_OF_WEEK minus SUNDAY is 0 for Sunday up to 6 for Saturday, so for a month starting
        // on a Wednesday (4) the grid begins 3 days earlier.
        mGridStart = monthBegin - (cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
        mTvTitle.setText(new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date(millis)));
    }

    private void monthChanged() {
        if (mEventHandler != null) mEventHandler.onMonthChanged(mMonthBegin);
        update();
    }

    private static int monthBeginOf(int depoch) {
        // Converts the day to its start time, takes the start of that month and converts back to a
        // depoch.
        return SDateTime.getDepoch(SDateTime.getMonthBegin(SDateTime.getDayBeginEpoch(depoch)));
    }
}
