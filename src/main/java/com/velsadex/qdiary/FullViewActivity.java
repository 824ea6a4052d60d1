/*
 * Full-screen image viewer for one diary record: the record is looked up by the id in the intent,
 * and its image list is shown in an SPhotoViewer starting at the given index. The lookup happens
 * once in onCreate, while the viewer is refilled on every resume, and a missing record finishes
 * the activity there. Tapping any photo closes the screen.
 */
package com.velsadex.qdiary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.ad.activity.ad.SAdActivity;
import com.velsadex.slib.widget.SPhotoViewer;

public class FullViewActivity extends SActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "FullViewActivity";
    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    private static final String EXTRA_DIARY_ID = "EXTRA_DIARY_ID";
    private static final String EXTRA_INDEX = "EXTRA_INDEX";

    private SPhotoViewer mPhotoViewer;

    private DataController mDc;

    private int mIndex;
    private Record mRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base-class options are set before super.onCreate so they are in place while it
        // initialises.
        super.fullscreen = true;
        super.passwordProtectLayResId = R.id.lay_fvw_password_protect;
        super.adActivityClass = SAdActivity.class;
        super.needCheckStoragePermission = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_view);

        mDc = DataController.getInstance(this);

        // mDc must already be set, because parseIntentExtra uses it to load the record.
        parseIntentExtra();

        mPhotoViewer = findViewById(R.id.spv_fvw_pager);
        mPhotoViewer.setEventHandler(new SPhotoViewer.EventHandler() {
            @Override
            public void onClick(int index, String name) {
                log("spv click");
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, R.anim.anim_activity_zoom_exit);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("requestCode " + requestCode);
    }

    private void parseIntentExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing or negative id leaves mRecord null, which update() turns into finish(). A
            // missing index starts at the first image.
            int diaryId = extras.getInt(EXTRA_DIARY_ID, -1);
            mIndex = extras.getInt(EXTRA_INDEX, 0);
            if (diaryId >= 0) {
                mRecord = mDc.getRecord(diaryId);
            }
        }
    }

    /**
     * Runs on every resume, so the viewer is re-initialised with the record's images and returned
     * to mIndex each time, since mIndex is never updated.
     */
    private void update() {
        if (mRecord == null) {
            finish();
            return;
        }
        mPhotoViewer.init(this, mRecord.images);
        mPhotoViewer.setCurPos(mIndex);
    }

    /**
     * index selects the first image shown. The result comes back under
     * MainActivity.REQUEST_CODE_FULL_VIEW.
     */
    public static void startActivityForResult(SActivityBase activity, int diaryId, int index) {
        if (activity != null) {
            Intent intent = new Intent(activity, FullViewActivity.class);
            intent.putExtra(EXTRA_DIARY_ID, diaryId);
            intent.putExtra(EXTRA_INDEX, index);
            activity.startActivityForResult(intent, MainActivity.REQUEST_CODE_FULL_VIEW);
            activity.overridePendingTransition(R.anim.anim_activity_zoom_enter, 0);
        }
    }
}
