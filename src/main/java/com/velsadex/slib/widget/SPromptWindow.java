package com.velsadex.slib.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

/** A two-button prompt dialog; reports 1 or 2 for the buttons, 0 when dismissed otherwise. */
public class SPromptWindow {
    private static final String TAG = "SPromptWindow";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    private final Activity mHost;
    private String mText1;
    private String mText2;
    private SOnWindowClosed mOnWindowClosed;
    private int mResult;

    public SPromptWindow(Activity host) {
        mHost = host;
    }

    /** The styles are accepted for the callers' sake; both buttons use the dialog's look. */
    public void setupButtons(String text1, int style1, String text2, int style2) {
        mText1 = text1;
        mText2 = text2;
    }

    public void setOnWindowClosed(SOnWindowClosed l) {
        mOnWindowClosed = l;
    }

    public void open(int iconRes, String title, String text) {
        mResult = 0;
        AlertDialog.Builder b = new AlertDialog.Builder(mHost);
        if (iconRes != 0) b.setIcon(iconRes);
        if (title != null) b.setTitle(title);
        if (text != null) b.setMessage(text);
        if (mText1 != null) b.setPositiveButton(mText1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mResult = 1;
            }
        });
        if (mText2 != null) b.setNegativeButton(mText2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mResult = 2;
            }
        });
        // A button click dismisses the dialog after its listener, so the result is set by then.
        b.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                log("closed " + mResult);
                if (mOnWindowClosed != null) mOnWindowClosed.onClosed(mResult);
            }
        });
        b.show();
    }
}
