package com.velsadex.slib.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SConfigsBase;

/** Sets the password: OK with a non-empty one stores it (RESULT_OK); back gives RESULT_CANCELED. */
public class SPasswordActivity extends SActivityBase {
    private static final String TAG = "SPasswordActivity";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildPasswordBox(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et = findViewById(R.id.slib_pwd_input);
                String pwd = et.getText().toString();
                if (pwd.isEmpty()) return;
                SConfigsBase.setPassword(pwd);
                setResult(RESULT_OK);
                finish();
            }
        }));
    }
}
