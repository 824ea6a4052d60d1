/*
 * Draws each day cell of a month calendar on top of SCalendarViewBase, which calls the layout,
 * selection and cell-update hooks overridden here. Cells outside the shown month are blanked. Days
 * after today are gray and cannot be selected. Past days and today are black, with today in bold,
 * and take a background from an optional DisplayEventHandler set by the owner. The prev and next
 * button hooks do nothing.
 */
package com.velsadex.qdiary;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.widget.calendarview.SCalendarViewBase;

public class CalendarView extends SCalendarViewBase {
    private static final boolean DEBUG = false;
    private static final String  TAG = "CalendarView";

    private DisplayEventHandler mDisplayEventHandler = null;

    public CalendarView(Context context) {
        this(context, null, 0);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The layout must contain item_tv_date and item_iv_bg, which itemUpdate looks up in every
     * cell.
     */
    protected int getItemLayout() {
        return R.layout.item_calendar_view;
    }

    protected void onPrevBtnClicked() {}

    protected void onNextBtnClicked() {}

    /**
     * Days after today cannot be selected; today and earlier days can.
     */
    protected boolean selectable(int depoch) {
        return !inFuture(depoch);
    }

    protected boolean itemUpdate(ViewGroup vg, int pageMonthBeginDepoch, int depoch, int row, int col, int monthBeginDepoch) {
        int bgId = 0;

        log("itemUpdate: pageMonthBegin->" + pageMonthBeginDepoch + "depoch->" + depoch + "monthBeginDepoch->" + monthBeginDepoch);
        log("itemUpdate: row->" + row + "col->" + col);

        TextView tvDate = vg.findViewById(R.id.item_tv_date);
        ImageView ivBg = vg.findViewById(R.id.item_iv_bg);

        // A cell belongs to the shown page only when its month begin equals the page's month
        // begin. Other cells are cleared and return false, and shown cells return true.
        if (pageMonthBeginDepoch == monthBeginDepoch) {
            // The day of the month comes from the offset: a depoch equal to monthBeginDepoch plus
            // 4 shows 5.
            tvDate.setText("" + (depoch - monthBeginDepoch + 1));
            if (inFuture(depoch)) {
                tvDate.setTextColor(ContextCompat.getColor(vg.getContext(), R.color.colorMajorGray));
                tvDate.setTypeface(tvDate.getTypeface(), Typeface.NORMAL);
            }
            else {
                // Without a handler, bgId stays 0, as it does for future days, and
                // setImageResource(0) leaves the cell with no background image.
                if (mDisplayEventHandler != null)
                    bgId = mDisplayEventHandler.getBarBg(depoch, row, col);
                tvDate.setTextColor(ContextCompat.getColor(vg.getContext(), R.color.colorMajorBlack));
                if (isToday(depoch))
                    tvDate.setTypeface(tvDate.getTypeface(), Typeface.BOLD);
                else
                    tvDate.setTypeface(tvDate.getTypeface(), Typeface.NORMAL);
            }

            log("itemUpdate ---> bg: " + bgId);
            ivBg.setImageResource(bgId);

            return true;
        } else {
            tvDate.setText("");
            ivBg.setImageResource(0);

            return false;
        }
    }

    public void setDisplayEventHandler(DisplayEventHandler displayEventHandler) {
        mDisplayEventHandler = displayEventHandler;
    }

    private static void log(String message) {
        if (DEBUG)
            Log.i(TAG, message);
    }

    /**
     * The owner supplies this through setDisplayEventHandler. getBarBg returns an image resource
     * id for a past or current day, or 0 for none; row and col give the cell's grid position.
     */
    public interface DisplayEventHandler {
        int getBarBg(int depoch, int row, int col);
    }
}
