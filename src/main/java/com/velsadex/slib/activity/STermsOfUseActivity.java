package com.velsadex.slib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

/** Shows the terms of use text under a title. */
public class STermsOfUseActivity extends Activity {
    private static final String TAG = "STermsOfUseActivity";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        int p = SScreen.dp2Px(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(p, p, p, p);
        TextView title = new TextView(this);
        title.setText(R.string.slib_terms_title);
        title.setTextSize(18);
        root.addView(title);
        ScrollView scroll = new ScrollView(this);
        TextView text = new TextView(this);
        text.setText(R.string.slib_terms_of_use);
        text.setPadding(0, p, 0, 0);
        scroll.addView(text);
        root.addView(scroll);
        setContentView(root);
    }
}
