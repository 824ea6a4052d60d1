package com.velsadex.slib.activity.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velsadex.slib.R;
import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Picks up to max device pictures; result 1 with EXTRA_RESULT_PATH_LIST, in the order picked. */
public class SGalleryActivity extends Activity {
    private static final String TAG = "SGalleryActivity";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    public static final String EXTRA_RESULT_PATH_LIST = "EXTRA_RESULT_PATH_LIST";
    private static final String EXTRA_MAX = "EXTRA_MAX";
    private static final String EXTRA_SELECTED = "EXTRA_SELECTED";

    private int mMax;
    private final List<String> mPaths = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private TextView mTvCount;
    private BaseAdapter mAdapter;

    public static void startActivityForResult(Activity host, int requestCode, int max, int style, String selectedJson) {
        Intent intent = new Intent(host, SGalleryActivity.class);
        intent.putExtra(EXTRA_MAX, max);
        intent.putExtra(EXTRA_SELECTED, selectedJson);
        host.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMax = getIntent().getIntExtra(EXTRA_MAX, 1);
        String json = getIntent().getStringExtra(EXTRA_SELECTED);
        if (json != null && !json.isEmpty()) {
            try {
                mSelected.addAll(Arrays.asList(new Gson().fromJson(json, String[].class)));
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }
        loadPaths();
        // The device's pictures can't be read without the storage permission: asked here
        String perm = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[] {perm}, 1);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mTvCount = new TextView(this);
        mTvCount.setPadding(SScreen.dp2Px(16), 0, 0, 0);
        bar.addView(mTvCount, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button ok = new Button(this);
        ok.setId(R.id.slib_gallery_ok);
        ok.setText(R.string.slib_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT_PATH_LIST, mSelected);
                setResult(1, data);
                finish();
            }
        });
        bar.addView(ok);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setId(R.id.slib_gallery_grid);
        grid.setNumColumns(3);
        mAdapter = new Adapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(mPaths.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateCount();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SRecord.setHasStoragePermission(true);
            mPaths.clear();
            loadPaths();
            mAdapter.notifyDataSetChanged();
        }
    }

    // Newest first; selected pictures the MediaStore doesn't list (e.g. copied ones) go in front.
    private void loadPaths() {
        List<String> found = new ArrayList<>();
        Cursor c = null;
        try {
            c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && !found.contains(path)) found.add(path);
            }
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        } finally {
            if (c != null) c.close();
        }
        for (String p : mSelected) {
            if (!found.contains(p)) mPaths.add(p);
        }
        mPaths.addAll(found);
    }

    private void toggle(String path) {
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() < mMax) {
            mSelected.add(path);
        }
        mAdapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        mTvCount.setText(mSelected.size() + "/" + mMax);
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() { return mPaths.size(); }

        @Override
        public Object getItem(int position) { return mPaths.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(SGalleryActivity.this);
                cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SScreen.dp2Px(110)));
                ImageView iv = new ImageView(SGalleryActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(iv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView tick = new TextView(SGalleryActivity.this);
                tick.setText("\u2713");
                tick.setTextColor(Color.WHITE);
                tick.setBackgroundColor(0xFF2196F3);
                tick.setGravity(Gravity.CENTER);
                int s = SScreen.dp2Px(24);
                cell.addView(tick, new FrameLayout.LayoutParams(s, s, Gravity.TOP | Gravity.END));
            }
            String path = mPaths.get(position);
            SRecord.showImage((ImageView) cell.getChildAt(0), path);
            cell.getChildAt(1).setVisibility(mSelected.contains(path) ? View.VISIBLE : View.GONE);
            return cell;
        }
    }
}
