/*
 * Shows whether a password is set as its selected state and lets a tap change it: when on, a tap
 * clears the password at once; when off, the host starts SPasswordActivity with
 * REQUEST_CODE_SET_PASSWORD. The host passes the result back through onActivityResult, which
 * re-reads the stored password rather than the result code.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SPasswordActivity;
import com.velsadex.slib.info.SConfigsBase;

/** Password protection switch (selected = on): on sets a password on SPasswordActivity, off clears it. */
public class SPwdProtSwitcher extends ImageView {
    private static final String TAG = "SPwdProtSwitcher";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    public static final int REQUEST_CODE_SET_PASSWORD = 30001;

    private SActivityBase mHost;

    public SPwdProtSwitcher(Context context) {
        this(context, null);
    }

    public SPwdProtSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected()) {
                    SConfigsBase.setPassword("");
                    update();
                } else if (mHost != null) {
                    mHost.startActivityForResult(new Intent(mHost, SPasswordActivity.class), REQUEST_CODE_SET_PASSWORD);
                }
            }
        });
    }

    public void setHost(SActivityBase host) {
        mHost = host;
    }

    public void update() {
        // An empty stored password counts as off.
        setSelected(!SConfigsBase.getPassword().isEmpty());
    }

    public void onActivityResult(int requestCode, int resultCode) {
        log("onActivityResult " + requestCode + " " + resultCode);
        // Neither code is checked; the switch just mirrors whatever password is stored once the
        // password screen returns.
        update();
    }
}
