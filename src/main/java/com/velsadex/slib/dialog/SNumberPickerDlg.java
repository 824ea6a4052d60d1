/*
 * Builds a dialog of side-by-side columns, one per Info in the list, each with a title, a number
 * picker limited to minValue..maxValue, and a message line. Pickers are added to mPickers in the
 * same order as mList, and onOk relies on that index match to pair each picker with its Info. Only
 * OK commits: it writes each moved picker's value back into Info.value and notifies that Info's
 * listener. Cancel leaves every Info untouched.
 */
package com.velsadex.slib.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

import java.util.ArrayList;
import java.util.List;

/** A dialog with one number picker per Info; OK reports each changed value. */
public class SNumberPickerDlg {
    private static final String TAG = "SNumberPickerDlg";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    public static class Info {
        public String title;
        public int minValue, maxValue, value;
        public OnEventListener listener;
    }

    public interface OnEventListener {
        void onValueChanged(SNumberPickerDlg dlg, int oldValue, int newValue);
        String getDisplayValue(int value);
        String getMessage(int value);
    }

    /**
     * These are the caller's own Info objects; onOk writes new values straight into them.
     */
    private final List<Info> mList;
    private final List<NumberPicker> mPickers = new ArrayList<>();

    private SNumberPickerDlg(List<Info> list) {
        mList = list;
    }

    public static void showDialog(SActivityBase host, List<Info> list) {
        new SNumberPickerDlg(list).show(host);
    }

    private void show(SActivityBase host) {
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER);
        for (final Info info : mList) {
            LinearLayout col = new LinearLayout(host);
            col.setOrientation(LinearLayout.VERTICAL);
            col.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView title = new TextView(host);
            title.setText(info.title);
            col.addView(title);

            NumberPicker picker = new NumberPicker(host);
            picker.setMinValue(info.minValue);
            picker.setMaxValue(info.maxValue);
            if (info.listener != null) {
                // There is one label per value in the range. For minValue 1 and maxValue 12 the
                // array has 12 slots, and value v goes to slot v - 1.
                String[] shown = new String[info.maxValue - info.minValue + 1];
                for (int v = info.minValue; v <= info.maxValue; v++) {
                    shown[v - info.minValue] = info.listener.getDisplayValue(v);
                }
                picker.setDisplayedValues(shown);
            }
            // Set after setMinValue and setMaxValue, so the starting value is applied against the
            // range just configured.
            picker.setValue(info.value);
            picker.setWrapSelectorWheel(false);
            col.addView(picker);

            final TextView msg = new TextView(host);
            col.addView(msg);
            // Shows the message for the starting value. The change listener below refreshes it on
            // each scroll but leaves info.value alone until OK.
            showMessage(info, msg, info.value);
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    showMessage(info, msg, newVal);
                }
            });
            mPickers.add(picker);
            // Width 0 with weight 1 gives every column an equal share of the row.
            root.addView(col, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        new AlertDialog.Builder(host)
                .setView(root)
                .setPositiveButton(R.string.slib_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOk();
                    }
                })
                .setNegativeButton(R.string.slib_cancel, null)
                .show();
    }

    /**
     * The message line is hidden when there is no listener or getMessage returns null, so such a
     * column shows no empty gap.
     */
    private static void showMessage(Info info, TextView tv, int value) {
        String text = (info.listener != null) ? info.listener.getMessage(value) : null;
        tv.setText(text);
        tv.setVisibility(text == null ? TextView.GONE : TextView.VISIBLE);
    }

    private void onOk() {
        for (int i = 0; i < mList.size(); i++) {
            Info info = mList.get(i);
            int newValue = mPickers.get(i).getValue();
            log("value " + info.value + " -> " + newValue);
            // Unchanged values are skipped, so onValueChanged fires only for pickers the user
            // moved to a different value.
            if (newValue == info.value) continue;
            int oldValue = info.value;
            info.value = newValue;
            if (info.listener != null) info.listener.onValueChanged(this, oldValue, newValue);
        }
    }
}
