/*
 * Drives the calendar, list and image-switcher widgets under Robolectric and checks what they
 * display and which callbacks they fire. Each test builds its widget on a fresh Activity and
 * records callbacks into local arrays or lists. It then acts through clicks or synthetic touch
 * events and compares the record with values recomputed from java.util.Calendar. The static
 * helpers at the end find calendar cells by their "row,col" tag, build the first day of a month
 * relative to now, and send a down/up touch pair.
 */
package com.velsadex.slib.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velsadex.qdiary.AppTest;
import com.velsadex.qdiary.CalendarView;
import com.velsadex.slib.R;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.calendarview.SCalendarViewBase;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Rules of the slib widgets: calendar grid and taps, list binding and blank taps, image switcher. */
public class SlibWidgetTest extends AppTest {
    @Test
    public void calendarGridAndTaps() {
        CalendarView cv = new CalendarView(Robolectric.buildActivity(Activity.class).setup().get());
        final List<int[]> ev = new ArrayList<>();
        cv.setEventHandler(new SCalendarViewBase.EventHandler() {
            public void onMonthChanged(int d) { ev.add(new int[] {0, d}); }
            public boolean onSelected(int d, int r, int c) { ev.add(new int[] {1, d, r, c}); return false; }
            public void onBlankClicked(int d, int r, int c) { ev.add(new int[] {2, d, r, c}); }
            public void onScrollStatusChanged(boolean s) { }
        });
        // returnToday fires the first onMonthChanged, which ev.get(0) expects to carry the current
        // month.
        cv.returnToday();
        Calendar m0 = month(0);
        int first = dow(m0);
        // The grid has 42 cells, 6 rows of 7: cell i sits at row i / 7, column i % 7, and shows
        // day i - first + 1 when that falls inside the month, else empty text. If the month starts
        // on a Wednesday, first is 3, so cell 3 shows 1 and cell 2 shows nothing.
        for (int i = 0; i < 42; i++) {
            int day = i - first + 1;
            String text = ((TextView) cell(cv, i / 7, i % 7).findViewById(R.id.item_tv_date)).getText().toString();
            assertEquals(day >= 1 && day <= m0.getActualMaximum(Calendar.DAY_OF_MONTH) ? "" + day : "", text);
        }
        cell(cv, 0, first).performClick();
        // Two prev clicks step back to two months ago; only the second of these month changes is
        // asserted, as ev.get(3).
        cv.findViewById(R.id.slib_cal_prev).performClick();
        cv.findViewById(R.id.slib_cal_prev).performClick();
        // Row 5, column 6 is the last cell, index 41, which ev.get(4) expects as a blank click
        // whose depoch lies 41 - dow(m2) past the month's first day.
        cell(cv, 5, 6).performClick();
        // Three next clicks go from month -2 to month +1, firing the events at indexes 5 to 7.
        for (int i = 0; i < 3; i++) cv.findViewById(R.id.slib_cal_next).performClick();
        Calendar m1 = month(1);
        // The test expects this tap on the first of next month to arrive as onBlankClicked, not
        // onSelected.
        cell(cv, 0, dow(m1)).performClick();

        Calendar m2 = month(-2);
        // Nine events: today's month, the selection, two prev changes, the blank tap, three next
        // changes and the final tap.
        assertEquals(9, ev.size());
        assertArrayEquals(new int[] {0, depoch(m0)}, ev.get(0));
        assertArrayEquals(new int[] {1, depoch(m0), 0, first}, ev.get(1));
        assertArrayEquals(new int[] {0, depoch(m2)}, ev.get(3));
        assertArrayEquals(new int[] {2, depoch(m2) - dow(m2) + 41, 5, 6}, ev.get(4));
        assertArrayEquals(new int[] {0, depoch(m1)}, ev.get(7));
        assertArrayEquals(new int[] {2, depoch(m1), 0, dow(m1)}, ev.get(8));
    }

    @Test
    public void listBindsRowsByTypeAndReportsBlankTaps() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SListView lv = new SListView(a);
        a.setContentView(lv);
        final View[] bound = new View[3];
        List<SListViewItem> items = new ArrayList<>();
        for (int type : new int[] {0, 1, 0}) {
            SListViewItem item = new SListViewItem() {
                // Each row's view is stored under its item's position, so bound follows the order
                // of items.
                protected void setupView(View v) { bound[position] = v; }
            };
            item.ViewType = type;
            items.add(item);
        }
        SparseIntArray layouts = new SparseIntArray();
        layouts.put(0, android.R.layout.simple_list_item_1);
        layouts.put(1, android.R.layout.simple_list_item_2);
        final int[] blank = {0};
        lv.setOnBlankClickListener(new View.OnClickListener() {
            public void onClick(View v) { blank[0]++; }
        });
        lv.init(items, layouts);
        // Row views are read only after idle() returns.
        idle();
        // Type 1 rows inflate simple_list_item_2, the only one of the two layouts with text2, so
        // only bound[1] finds it.
        assertNull(bound[0].findViewById(android.R.id.text2));
        assertNotNull(bound[1].findViewById(android.R.id.text2));
        assertNull(bound[2].findViewById(android.R.id.text2));

        View list = lv.findViewById(R.id.slib_lv_list);
        // A tap at half the first row's height hits a row and must not count as blank; a tap 2
        // pixels above the list's bottom falls below the three rows and must count.
        touch(list, bound[0].getHeight() / 2);
        assertEquals(0, blank[0]);
        touch(list, list.getHeight() - 2);
        assertEquals(1, blank[0]);
        // With no items, clicking the empty view also reaches the blank listener, bringing the
        // count to 2.
        lv.setEmptyUi(0, "none", 0, 0);
        lv.init(new ArrayList<SListViewItem>(), layouts);
        lv.findViewById(R.id.slib_lv_empty).performClick();
        assertEquals(2, blank[0]);
    }

    @Test
    public void switcherReportsTapsButNotSetToSide() {
        SImageSwitcher s = new SImageSwitcher(Robolectric.buildActivity(Activity.class).get());
        final List<Boolean> sides = new ArrayList<>();
        s.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
            public void sideChanged(boolean sideA) { sides.add(sideA); }
        });
        // setToSideB and setToSideA change the selected state without calling the listener. Only
        // clicks report, each passing whether the new side is A, so A to B gives false and B to A
        // gives true.
        s.setToSideB();
        assertTrue(s.isSelected());
        s.setToSideA();
        assertFalse(s.isSelected());
        assertTrue(sides.isEmpty());
        s.performClick();
        assertTrue(s.isSelected());
        s.performClick();
        assertFalse(s.isSelected());
        assertEquals(Arrays.asList(false, true), sides);
    }

    /**
     * Keeps the current time of day, sets day 1, then shifts by add months, so month(-2) during
     * March gives January 1.
     */
    private static Calendar month(int add) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, add);
        return c;
    }

    private static int dow(Calendar c) {
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this gives the grid column 0 to 6
        // of that date, with Sunday first.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private static int depoch(Calendar c) {
        // Milliseconds are cut to whole seconds before getDepoch.
        return SDateTime.getDepoch((int) (c.getTimeInMillis() / 1000));
    }

    private static View cell(View cv, int r, int c) {
        return cv.findViewWithTag(r + "," + c);
    }

    private static void touch(View v, int y) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; a down and
        // an up at the same point make a tap at x 10.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }
}
