package com.velsadex.slib.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Text input that can take focus with the soft keyboard shown, and close the keyboard. */
public class STextEditor extends EditText {
    private static final String TAG = "STextEditor";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    public STextEditor(Context context) {
        super(context);
    }

    public STextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Focuses the editor and shows the keyboard once it is attached to the activity's window. */
    public void open(final Activity activity) {
        requestFocus();
        post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(STextEditor.this, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void closeSoftKeyboard(STextEditor editor) {
        if (editor == null) return;
        InputMethodManager imm = (InputMethodManager) editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
    }
}
