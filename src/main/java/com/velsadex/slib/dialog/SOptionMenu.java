/*
 * Flattens a jagged array of button groups into one list dialog and maps a tapped row back to its
 * group and button indices. keys holds one {group, button} pair per label in the same order, so
 * the dialog's row index picks the pair directly.
 */
package com.velsadex.slib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** A menu dialog listing groups of buttons one after another; a tap reports (group, button). */
public class SOptionMenu {
    private static final String TAG = "SOptionMenu";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    public interface OnEventListener {
        void onClick(int group, int button);
    }

    public static void showDialog(Activity host, String[][] buttons, final OnEventListener l) {
        List<String> labels = new ArrayList<>();
        final List<int[]> keys = new ArrayList<>();
        for (int g = 0; g < buttons.length; g++) {
            for (int b = 0; b < buttons[g].length; b++) {
                labels.add(buttons[g][b]);
                keys.add(new int[] {g, b});
            }
        }
        new AlertDialog.Builder(host)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For buttons {{"A","B"},{"C"}}, row 2 is "C" and keys gives {1, 0}. An
                        // empty group adds no rows.
                        int[] k = keys.get(which);
                        log("click " + k[0] + ", " + k[1]);
                        if (l != null) l.onClick(k[0], k[1]);
                    }
                })
                .show();
    }
}
