package com.velsadex.slib.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.android.SStorage;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Base activity: configs, fullscreen, permission requests, password layer, resizable fonts. */
public class SActivityBase extends Activity {
    private static final String TAG = "SActivityBase";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    private static final int REQUEST_CODE_PERMISSIONS = 30002;

    protected Class<?> adActivityClass;
    protected int passwordProtectLayResId;
    protected boolean needCheckStoragePermission;
    protected boolean fullscreen;

    private final List<int[]> mFontItems = new ArrayList<>();
    private final HashSet<String> mAskedPermissions = new HashSet<>();
    private boolean mUnlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SConfigsBase.load(this);
        if (fullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int fontSize = SConfigsBase.getFontSize();
        for (int[] item : mFontItems) {
            TextView tv = findViewById(item[0]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item[1 + fontSize]);
        }

        List<String> perms = new ArrayList<>();
        listMissingPermissions(perms);
        perms.removeAll(mAskedPermissions);
        if (!perms.isEmpty() && Build.VERSION.SDK_INT >= 23) {
            log("request " + perms);
            mAskedPermissions.addAll(perms);
            requestPermissions(perms.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }

        if (passwordProtectLayResId != 0 && !mUnlocked && !SConfigsBase.getPassword().isEmpty())
            showPasswordLayer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SStorage.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Adds the permissions this activity needs and lacks. */
    protected void listMissingPermissions(List<String> list) {
        if (needCheckStoragePermission && !hasStoragePermission())
            list.add(storagePermission());
    }

    protected boolean isGranted(String permission) {
        return checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasStoragePermission() {
        return isGranted(storagePermission());
    }

    private static String storagePermission() {
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    protected void addResizableFontItem(int viewId, int small, int normal, int large) {
        mFontItems.add(new int[] {viewId, small, normal, large});
    }

    public void setupSystemBars(Activity a, int statusBarViewId, int navBarViewId) {
        int flags = a.getWindow().getAttributes().flags;
        setBarHeight(a, statusBarViewId, (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0 ? "status_bar_height" : null);
        setBarHeight(a, navBarViewId, (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0 ? "navigation_bar_height" : null);
    }

    private static void setBarHeight(Activity a, int viewId, String dimenName) {
        int height = 0;
        if (dimenName != null) {
            int id = a.getResources().getIdentifier(dimenName, "dimen", "android");
            if (id != 0) height = a.getResources().getDimensionPixelSize(id);
        }
        View v = a.findViewById(viewId);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = height;
        v.setLayoutParams(lp);
    }

    private void showPasswordLayer() {
        final ViewGroup lay = findViewById(passwordProtectLayResId);
        if (lay.getChildCount() == 0) {
            lay.addView(buildPasswordBox(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText et = lay.findViewById(R.id.slib_pwd_input);
                    if (SConfigsBase.getPassword().equals(et.getText().toString())) {
                        mUnlocked = true;
                        lay.setVisibility(View.GONE);
                    } else {
                        et.setText("");
                    }
                }
            }), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            lay.setBackgroundColor(Color.WHITE);
            lay.setClickable(true);
            lay.setElevation(SScreen.dp2Px(64));
        }
        lay.setVisibility(View.VISIBLE);
    }

    /** A password field (R.id.slib_pwd_input) above an OK button (R.id.slib_pwd_ok). */
    static View buildPasswordBox(Context c, View.OnClickListener onOk) {
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = SScreen.dp2Px(32);
        box.setPadding(pad, pad, pad, pad);
        EditText et = new EditText(c);
        et.setId(R.id.slib_pwd_input);
        et.setHint(R.string.slib_password);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        box.addView(et, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button ok = new Button(c);
        ok.setId(R.id.slib_pwd_ok);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(onOk);
        box.addView(ok);
        return box;
    }
}
