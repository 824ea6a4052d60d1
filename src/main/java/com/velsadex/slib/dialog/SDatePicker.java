/*
 * Shows a system date dialog that starts at a "yyyy-MM-dd" date and is limited by optional min and
 * max dates in the same format, then hands the chosen date to a listener. parse turns each string
 * into a Calendar in the default time zone. It returns null when the string is empty or cannot be
 * parsed, so a bad start date falls back to today and a bad bound is not applied.
 */
package com.velsadex.slib.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.util.Log;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** A date picker dialog with optional min and max dates, all as "yyyy-MM-dd". */
public class SDatePicker {
    private static final String TAG = "SDatePicker";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    public interface OnDateSetListener {
        /**
         * monthZero is the picker's month, with 0 for January, so March 5 arrives as (year, 2, 5).
         */
        void onDateSet(int year, int monthZero, int day);
    }

    public static void showDialog(Activity host, String date, String min, String max, final OnDateSetListener l) {
        Calendar c = parse(date);
        if (c == null) c = Calendar.getInstance();
        DatePickerDialog dlg = new DatePickerDialog(host, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                if (l != null) l.onDateSet(year, month, day);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        Calendar m = parse(min);
        // The min date parses to local midnight of that day, so the whole min day stays
        // selectable.
        if (m != null) dlg.getDatePicker().setMinDate(m.getTimeInMillis());
        m = parse(max);
        // The whole max day is allowed
        if (m != null) dlg.getDatePicker().setMaxDate(m.getTimeInMillis() + 24L * 3600 * 1000 - 1);
        dlg.show();
    }

    private static Calendar parse(String date) {
        if (date == null || date.isEmpty()) return null;
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            return c;
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
            return null;
        }
    }
}
