/*
 * Shows one stored diary record and lets the user share it as an image, open its pictures full
 * screen, edit it or delete it. The record is looked up through DataController by the id passed in
 * the launching intent. onCreate parses the id, loads the record and wires the buttons, and every
 * onResume calls update(), which reloads the record when the cached copy was cleared and redraws
 * date, weather, mood, text, address, image grid and background. A sliding tool panel holds edit
 * and delete, and delete first swaps in an OK/Cancel pair, then asks Api for a timestamp before
 * removing the record. The result code tells the caller how the viewer ended: 2 by default, 3 on
 * back or a missing record, and 6 after deletion.
 */
package com.velsadex.qdiary;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.ad.activity.ad.SAdActivity;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.platform.SApiBase;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SOnEffectPlaying;
import com.velsadex.slib.widget.SSidePanelInterface;
import com.velsadex.slib.widget.STipTextView;

public class ViewActivity extends SActivityBase {
    private static final String TAG = "ViewActivity";
    private static final boolean DEBUG = false;

    private static void log(String msg) {}

    private static final String EXTRA_ID = "EXTRA_ID";

    /**
     * True while the tool panel is shown or sliding in; the panel's effect-finished callback reads
     * it to decide which bar to make invisible.
     */
    private boolean mToolBoxShown = false;
    private SSidePanelInterface.Helper mSideHelper;

    private DataController mDc;
    /**
     * Record id from EXTRA_ID; it stays 0 when the intent carries no extras at all.
     */
    private int mViewRecordId;
    /**
     * Cached record; null means update() must fetch it again by mViewRecordId.
     */
    private Record mRecord;
    private STipTextView mTtvTip;
    private Api mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base-class settings are assigned before super.onCreate; needCheckStoragePermission
        // starts true and is recomputed below once the record is known.
        passwordProtectLayResId = R.id.lay_view_password_protect;
        adActivityClass = SAdActivity.class;
        needCheckStoragePermission = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        SScreen.setStatusBarLightTheme(this, true);

        // parseIntentExtra may call finish() for a negative id, but finish() does not stop
        // onCreate, so the lookup and wiring below still run with that id.
        parseIntentExtra();
        mDc = DataController.getInstance(this);
        mRecord = mDc.getRecord(mViewRecordId);
        // Storage permission is asked for only when the record has pictures; a record with 0
        // images, or no record at all, sets false.
        needCheckStoragePermission = mRecord != null && mRecord.images.size() > 0;

        mApi =  new Api(this);

        mTtvTip = findViewById(R.id.ttv_view_tip);

        findViewById(R.id.sib_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 3 marks a plain exit before closing.
                setResult(3);
                finish();
            }
        });
        findViewById(R.id.sib_view_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before capturing, images are refreshed, the tool panel is closed, and the header
                // and more button are hidden so they stay out of the shared picture, while the
                // body gets the record's background for the capture.
                updateImages();
                toolBoxHide();
                findViewById(R.id.lay_view_header).setVisibility(View.INVISIBLE);
                findViewById(R.id.sib_view_more).setVisibility(View.INVISIBLE);
                View view = findViewById(R.id.lay_view_body);
                StyleBg.setBg(view, mRecord.bg);
                String title = getString(R.string.share_image_title);
                SShare.shareViewAsImage(ViewActivity.this, title, view, true);
                // Afterwards the body's background is cleared both as a colour and as a resource,
                // and the hidden controls are shown again.
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setBackgroundResource(0);
                findViewById(R.id.lay_view_header).setVisibility(View.VISIBLE);
                findViewById(R.id.sib_view_more).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.sib_view_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolBoxShow();
            }
        });
        findViewById(R.id.sib_view_more_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolBoxHide();
            }
        });
        findViewById(R.id.sib_view_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecord != null)
                    EditActivity.startActivityForResult(ViewActivity.this, mRecord.id, 0);
            }
        });
        findViewById(R.id.sib_view_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete only asks first; the OK button performs it.
                confirmBoxShow();
            }
        });
        findViewById(R.id.sib_view_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecord != null)
                    toDelete();
            }
        });
        findViewById(R.id.sib_view_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmBoxHide();
            }
        });
        // The panel is built and then hidden at once, which also resets the confirm buttons and
        // the tip.
        setupToolBox();
        toolBoxHide();
        // Each setResult call replaces the last, so 2 stands until back or a missing record (3) or
        // a deletion (6) sets another.
        setResult(2);

        addResizableFontItem(R.id.tv_view_text, 12, 16, 20);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupSystemBars(this, R.id.lay_view_status_bar, R.id.lay_view_navigation_bar);
        // Runs on every resume, so a record reloaded after editing is drawn on return.
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the slide-out-to-left exit animation whenever the activity pauses.
        overridePendingTransition(0, R.anim.anim_activity_out_to_left);
        mTtvTip.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 5 from the editor drops the cached record. onResume runs after this callback,
        // and update() then reads the record again.
        if (requestCode == MainActivity.REQUEST_CODE_EDIT && resultCode == 5) {
            toolBoxHide();
            mRecord = null;
        }
    }

    private void parseIntentExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing or negative EXTRA_ID (default -1) ends the activity with result 3; with no
            // extras no check is made.
            mViewRecordId = bundle.getInt(EXTRA_ID, -1);
            if (mViewRecordId < 0) {
                setResult(3);
                finish();
            }
        }
    }

    private void update() {
        // The cached record is kept across resumes and fetched again only when null, as after
        // onActivityResult clears it.
        if (mRecord == null)
            mRecord = mDc.getRecord(mViewRecordId);
        // A record that is no longer stored closes the viewer, as a bad id does.
        if (mRecord == null) {
            setResult(3);
            finish();
            return;
        }
        updateInfo();
        updateContent();
        updateImages();
        updateBg();
    }

    private void updateInfo() {
        TextView textView = findViewById(R.id.tv_view_date);
        textView.setText(mRecord.getDate());
        textView = findViewById(R.id.tv_view_weekday);
        textView.setText(mRecord.getWeekday());
        textView = findViewById(R.id.tv_view_year_month);
        textView.setText(mRecord.getYearMonth());
        textView = findViewById(R.id.tv_view_time);
        textView.setText(mRecord.getTime());
        ImageView img = findViewById(R.id.iv_view_weather);
        // A weather code of 0 (Weather.NONE) or below hides the icon with GONE, freeing its space;
        // for example, 3 shows the cloudy drawable.
        if (mRecord.weather > 0) {
            img.setVisibility(View.VISIBLE);
            Weather.showImage(img, mRecord.weather);
        } else
            img.setVisibility(View.GONE);
        img = findViewById(R.id.iv_view_mood);
        // Mood follows the same rule: only codes above 0 show an icon.
        if (mRecord.mood > 0) {
            img.setVisibility(View.VISIBLE);
            Mood.showImage(img, mRecord.mood);
        } else
            img.setVisibility(View.GONE);
        img = findViewById(R.id.iv_view_like);
        if (mRecord.liked())
            img.setVisibility(View.VISIBLE);
        else
            img.setVisibility(View.GONE);
    }

    private void updateContent() {
        TextView tv = findViewById(R.id.tv_view_text);
        tv.setText(mRecord.content);
        View view = findViewById(R.id.lay_view_position);
        // An empty address hides the position row with INVISIBLE, so it keeps its space and the
        // layout does not shift.
        if (mRecord.address.isEmpty())
            view.setVisibility(View.INVISIBLE);
        else {
            view.setVisibility(View.VISIBLE);
            tv = findViewById(R.id.tv_view_position);
            tv.setText(mRecord.address);
        }
    }

    private void updateImages() {
        View view = findViewById(R.id.lay_view_images);
        // The array is sized to the image count and filled from fixed slots; imgView[0] is always
        // sib_view_img1.
        int num = mRecord.images.size();
        if (num <= 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            ImageView[] imgView = new ImageView[num];
            imgView[0] = findViewById(R.id.sib_view_img1);
            // Slots per count: 2 uses img1 and img2; 3 uses img1, img2 and img4; 4 adds img5; 5
            // uses img1 to img5; 6 uses img1 to img6. INVISIBLE keeps a slot's or row's space,
            // while GONE removes it.
            switch (num) {
                case 2:
                    imgView[1] = findViewById(R.id.sib_view_img2);
                    findViewById(R.id.lay_view_img_row2).setVisibility(View.INVISIBLE);
                    findViewById(R.id.lay_view_img_row3).setVisibility(View.GONE);
                    findViewById(R.id.sib_view_img2).setVisibility(View.VISIBLE);
                    findViewById(R.id.sib_view_img3).setVisibility(View.GONE);
                    break;
                case 3:
                    imgView[1] = findViewById(R.id.sib_view_img2);
                    imgView[2] = findViewById(R.id.sib_view_img4);
                    findViewById(R.id.lay_view_img_row2).setVisibility(View.VISIBLE);
                    findViewById(R.id.lay_view_img_row3).setVisibility(View.GONE);
                    findViewById(R.id.sib_view_img2).setVisibility(View.VISIBLE);
                    findViewById(R.id.sib_view_img3).setVisibility(View.GONE);
                    findViewById(R.id.sib_view_img5).setVisibility(View.INVISIBLE);
                    findViewById(R.id.sib_view_img6).setVisibility(View.GONE);
                    break;
                case 4:
                    imgView[1] = findViewById(R.id.sib_view_img2);
                    imgView[2] = findViewById(R.id.sib_view_img4);
                    imgView[3] = findViewById(R.id.sib_view_img5);
                    findViewById(R.id.lay_view_img_row2).setVisibility(View.VISIBLE);
                    findViewById(R.id.lay_view_img_row3).setVisibility(View.GONE);
                    findViewById(R.id.sib_view_img2).setVisibility(View.VISIBLE);
                    findViewById(R.id.sib_view_img3).setVisibility(View.GONE);
                    findViewById(R.id.sib_view_img5).setVisibility(View.VISIBLE);
                    findViewById(R.id.sib_view_img6).setVisibility(View.GONE);
                    break;
                case 5:
                    imgView[1] = findViewById(R.id.sib_view_img2);
                    imgView[2] = findViewById(R.id.sib_view_img3);
                    imgView[3] = findViewById(R.id.sib_view_img4);
                    imgView[4] = findViewById(R.id.sib_view_img5);
                    findViewById(R.id.lay_view_img_row2).setVisibility(View.VISIBLE);
                    findViewById(R.id.lay_view_img_row3).setVisibility(View.INVISIBLE);
                    findViewById(R.id.sib_view_img2).setVisibility(View.VISIBLE);
                    findViewById(R.id.sib_view_img3).setVisibility(View.VISIBLE);
                    findViewById(R.id.sib_view_img5).setVisibility(View.VISIBLE);
                    findViewById(R.id.sib_view_img6).setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    imgView[1] = findViewById(R.id.sib_view_img2);
                    imgView[2] = findViewById(R.id.sib_view_img3);
                    imgView[3] = findViewById(R.id.sib_view_img4);
                    imgView[4] = findViewById(R.id.sib_view_img5);
                    imgView[5] = findViewById(R.id.sib_view_img6);
                    findViewById(R.id.lay_view_img_row2).setVisibility(View.VISIBLE);
                    findViewById(R.id.lay_view_img_row3).setVisibility(View.INVISIBLE);
                    findViewById(R.id.sib_view_img2).setVisibility(View.VISIBLE);
                    findViewById(R.id.sib_view_img3).setVisibility(View.VISIBLE);
                    findViewById(R.id.sib_view_img5).setVisibility(View.VISIBLE);
                    findViewById(R.id.sib_view_img6).setVisibility(View.VISIBLE);
                    break;
                // Reached with a count of 1, where only img1 is filled and the other rows and
                // slots are removed.
                default:
                    findViewById(R.id.lay_view_img_row2).setVisibility(View.GONE);
                    findViewById(R.id.lay_view_img_row3).setVisibility(View.GONE);
                    findViewById(R.id.sib_view_img2).setVisibility(View.GONE);
                    findViewById(R.id.sib_view_img3).setVisibility(View.GONE);
                    break;
            }
            // showImages gets the views in slot order, and the listener index below is the same
            // array position.
            mRecord.showImages(imgView);
            for (int i=0; i<num; i++) {
                // A final copy of i is needed because the anonymous listener cannot capture the
                // changing loop variable. Each call replaces the earlier listeners.
                final int index = i;
                imgView[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFullScreenView(index);
                    }
                });
            }
        }
    }

    private void updateBg() {
        // The record's background goes on the whole activity; the share path puts it on the body
        // view only for the capture.
        StyleBg.setBg(findViewById(R.id.lay_view_activity), mRecord.bg);
    }

    private void openFullScreenView(int index) {
        // Passes the record id and the tapped array position to FullViewActivity.
        FullViewActivity.startActivityForResult(this, mRecord.id, index);
    }

    private void setupToolBox() {
        View view = findViewById(R.id.lay_view_tools);
        // The helper slides lay_view_tools, and its finished callback swaps the bars only after
        // the animation, so both stay visible while it plays.
        mSideHelper = new SSidePanelInterface.Helper(view);
        mSideHelper.setOnPanelEffectPlaying(new SOnEffectPlaying() {
            @Override
            public void finished() {
                // mToolBoxShown is read when the effect finishes: after a show the bottom bar goes
                // invisible, and after a hide the tool panel does.
                if (mToolBoxShown)
                    findViewById(R.id.lay_view_bottom).setVisibility(View.INVISIBLE);
                else
                    findViewById(R.id.lay_view_tools).setVisibility(View.INVISIBLE);
            }
        });
    }

    private void toolBoxHide() {
        // Resets the confirm state first and shows the bottom bar before the slide; the flag is
        // cleared before hide() so the finished callback sees false.
        confirmBoxHide();
        findViewById(R.id.lay_view_bottom).setVisibility(View.VISIBLE);
        mToolBoxShown = false;
        mSideHelper.hide(SSidePanelInterface.HideDirection.END);
    }

    private void toolBoxShow() {
        // The panel must be made visible before it slides in, because a previous hide left it
        // INVISIBLE.
        findViewById(R.id.lay_view_tools).setVisibility(View.VISIBLE);
        mToolBoxShown = true;
        mSideHelper.show();
    }

    private void confirmBoxHide() {
        findViewById(R.id.sib_view_edit).setVisibility(View.VISIBLE);
        findViewById(R.id.sib_view_del).setVisibility(View.VISIBLE);
        findViewById(R.id.sib_view_ok).setVisibility(View.GONE);
        findViewById(R.id.sib_view_cancel).setVisibility(View.GONE);
        mTtvTip.setVisibility(View.GONE);
        mTtvTip.setText("");
        mTtvTip.hide();
    }

    private void confirmBoxShow() {
        findViewById(R.id.sib_view_edit).setVisibility(View.GONE);
        findViewById(R.id.sib_view_del).setVisibility(View.GONE);
        findViewById(R.id.sib_view_ok).setVisibility(View.VISIBLE);
        findViewById(R.id.sib_view_cancel).setVisibility(View.VISIBLE);
        mTtvTip.setVisibility(View.VISIBLE);
        String text = getString(R.string.del_confirm_question);
        mTtvTip.setText(text);
        // 60*60*1000 = 3,600,000, which is one hour in milliseconds, against 600 for the notice in
        // delete().
        mTtvTip.show(0, 60*60*1000);
    }
    private void toDelete() {
        // delete runs from the handler with the timestamp that getTimestamp reports, not directly
        // on the click.
        mApi.getTimestamp(new SApiBase.TimestampRespHandler() {
            @Override
            public void respHandler(int timestamp) {
                delete(timestamp);
            }
        });
    }

    private void delete(int timestamp) {
        // The record is removed with that timestamp, and result 6 is set before the activity
        // closes.
        mDc.delRecord(timestamp, mRecord);
        setResult(6);
        // Share, panel back, OK and Cancel are hidden while the closing notice plays.
        findViewById(R.id.sib_view_share).setVisibility(View.GONE);
        findViewById(R.id.sib_view_more_back).setVisibility(View.GONE);
        findViewById(R.id.sib_view_ok).setVisibility(View.GONE);
        findViewById(R.id.sib_view_cancel).setVisibility(View.GONE);
        String text = getString(R.string.deleted);
        mTtvTip.setText(text);
        // finish is tied to the end of the tip's effect, so the activity closes after the 600
        // notice plays.
        mTtvTip.setOnEffectFinished(new SOnEffectPlaying() {
            @Override
            public void finished() {
                finish();
            }
        });
        mTtvTip.show(0, 600);
    }

    /**
     * Opens the viewer for the given record id with request code MainActivity.REQUEST_CODE_VIEW. A null activity does
     * nothing.
     */
    public static void startActivityForResult(SActivityBase activity, int id) {
        if (activity != null) {
            Intent intent = new Intent(activity, ViewActivity.class);
            intent.putExtra(EXTRA_ID, id);
            activity.startActivityForResult(intent, MainActivity.REQUEST_CODE_VIEW);
            // The viewer slides in from the right while the caller stays in place; onPause sets
            // the matching exit animation.
            activity.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
        }
    }
}
