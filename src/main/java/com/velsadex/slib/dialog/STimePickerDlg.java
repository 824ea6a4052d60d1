/*
 * Opens the system time dialog in 24-hour mode at the given hour and minute. It passes the chosen
 * hour (0 to 23) and minute to an optional listener; with a null listener the choice is dropped.
 */
package com.velsadex.slib.dialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.util.Log;
import android.widget.TimePicker;

/** A 24-hour time picker dialog. */
public class STimePickerDlg {
    private static final String TAG = "STimePickerDlg";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    public interface OnTimeSetListener {
        void onTimeSet(int hour, int minute);
    }

    public static void showDialog(Activity host, int hour, int minute, final OnTimeSetListener l) {
        new TimePickerDialog(host, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int h, int m) {
                log("time " + h + ":" + m);
                if (l != null) l.onTimeSet(h, m);
            }
        }, hour, minute, true).show();
    }
}
