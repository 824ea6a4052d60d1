/*
 * Screen for writing a new diary record or editing a stored one, chosen by the id in the launching
 * intent. The record is loaded lazily by update(), first from onResume and again from any handler
 * that still finds mRecord null; that first load fills every view from the record. Each widget
 * handler writes its change straight into mRecord, so the record holds the user's current edits.
 * Saving fetches a timestamp through Api and then hands the record to DataController. Cancelling
 * keeps a copy in a static buffer, so an unfinished new entry comes back the next time a new
 * record is opened.
 */
package com.velsadex.qdiary;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.gallery.SGalleryActivity;
import com.velsadex.slib.ad.activity.ad.SAdActivity;
import com.velsadex.slib.android.SLocation;
import com.velsadex.slib.dialog.SDatePicker;
import com.velsadex.slib.dialog.STimePickerDlg;
import com.velsadex.slib.platform.SApiBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.STextEditor;
import com.velsadex.slib.widget.STipTextView;

import java.util.ArrayList;

public class EditActivity extends SActivityBase {
    /**
     * When true, every log() call writes at info level under TAG.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "EditActivity";
    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    /**
     * Sentinel meaning no stored record is being edited; update() and save() treat any negative id
     * as the new-record path.
     */
    public static final int ID_TO_CREATE_NEW = -1;

    private static final String EXTRA_ID = "EXTRA_ID";
    private static final String EXTRA_DEPOCH = "EXTRA_DEPOCH";

    /**
     * Being static, this outlives each instance of the activity. cancel() stores a copy of the
     * record here and save() clears it. update() reuses it for a new record only while its id is
     * negative; otherwise an empty Record replaces it.
     */
    private static Record sBufferedRecord = null;

    private DataController mDc;
    private SLocation mLoc;
    private Api mApi;

    private View mLayBody;
    private STipTextView mTtvTip;
    private WeatherBubble mWeatherBubble;
    private MoodBubble mMoodBubble;

    private int mEditRecordId = ID_TO_CREATE_NEW;
    /**
     * Stays true after the first save tap; the activity finishes once the save completes.
     */
    private boolean mSaving;
    /**
     * Day, as an SDateTime depoch, on which to place a new record; 0 means the current moment.
     */
    private int mEditRecordDepoch;

    /**
     * Working copy shown on screen; it is null until update() first succeeds, which is why
     * handlers call update() before touching it.
     */
    private Record mRecord;

    /**
     * Parallel tables: slot i uses view IV_IMG_BG_RES_ID[i] and, when empty, placeholder
     * IMG_BG_RES_DRAWABLE[i]. updateImages indexes the drawable table by the view index, so both
     * must keep the same length.
     */
    private static final int [] IV_IMG_BG_RES_ID = {R.id.sib_edit_img1, R.id.sib_edit_img2, R.id.sib_edit_img3, R.id.sib_edit_img4, R.id.sib_edit_img5, R.id.sib_edit_img6};
    private static final int [] IMG_BG_RES_DRAWABLE = {R.drawable.img_num_bg1, R.drawable.img_num_bg2, R.drawable.img_num_bg3, R.drawable.img_num_bg4, R.drawable.img_num_bg5, R.drawable.img_num_bg6};
    private ImageView [] mIvImgBgArr = new ImageView[IV_IMG_BG_RES_ID.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base-class fields are set before super.onCreate so they are already in place while the
        // base class initialises.
        super.adActivityClass = SAdActivity.class;
        super.passwordProtectLayResId = R.id.lay_edit_password_protect;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit);
        SScreen.setStatusBarLightTheme(this, true);

        // Extras are read before anything uses mEditRecordId or mEditRecordDepoch; the record
        // itself is loaded later, in onResume.
        parseIntentExtra();

        mDc = DataController.getInstance(this);
        mLoc = new SLocation(this);
        mApi = new Api(this);

        mLayBody = findViewById(R.id.lay_edit_body);
        // Taps on background areas (body, frame, tool bar, editor) close the weather and mood
        // bubbles.
        mLayBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllBubbles();
            }
        });

        // Every one of the six image slots opens the gallery, whether or not it holds an image.
        for (int i = 0; i < IV_IMG_BG_RES_ID.length; i++) {
            mIvImgBgArr[i] = findViewById(IV_IMG_BG_RES_ID[i]);
            mIvImgBgArr[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGallery();
                }
            });
        }

        mTtvTip = findViewById(R.id.ttv_edit_tip);

        findViewById(R.id.sib_edit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.sib_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSave();
            }
        });
        findViewById(R.id.lay_edit_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllBubbles();
            }
        });
        findViewById(R.id.lay_edit_tools).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllBubbles();
            }
        });
        findViewById(R.id.sib_edit_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllBubbles();
                openGallery();
            }
        });
        findViewById(R.id.tv_edit_position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllBubbles();
                locateFresh();
            }
        });
        findViewById(R.id.tv_edit_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDate();
            }
        });
        findViewById(R.id.tv_edit_weekday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDate();
            }
        });
        findViewById(R.id.tv_edit_year_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDate();
            }
        });
        findViewById(R.id.tv_edit_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTime();
            }
        });
        findViewById(R.id.sib_edit_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler uses this pattern. update() returns true only after it has called
                // finish() because the record could not be loaded, so the handler must stop before
                // dereferencing mRecord.
                if (mRecord == null)
                    if (update())
                        return;
                closeAllBubbles();
                // The dialog starts from the current bg value. Each change is applied to the
                // record and the background at once, not only when the dialog closes.
                StyleBgDialog.showDialog(EditActivity.this, mRecord.bg, new StyleBgDialog.EventHandler() {
                    @Override
                    public void onValueChanged(int bg) {
                        if (mRecord == null)
                            if (update())
                                return;
                        mRecord.bg = bg;
                        updateBg();
                    }
                });
            }
        });

        final STextEditor stei = findViewById(R.id.ste_edit_input);
        stei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllBubbles();
            }
        });
        stei.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also fires when updateContent() calls setText during loading, because
                // mRecord is already assigned by then.
                if (mRecord == null)
                    if (update())
                        return;
                mRecord.content = s.toString();
                View v = findViewById(R.id.sib_edit_save);
                // The save button is made invisible whenever the content becomes empty, so
                // toSave() cannot be reached with empty text.
                if (mRecord.content.isEmpty()) {
                    v.setVisibility(View.INVISIBLE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }
                closeAllBubbles();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        stei.open(this);

        SImageSwitcher sis = findViewById(R.id.sis_edit_like);
        // Side A means not liked (like = 0) and side B means liked (like = 1); updateInfo sets the
        // side from liked() to match.
        sis.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
            @Override
            public void sideChanged(boolean sideA) {
                if (mRecord == null)
                    if (update())
                        return;
                if (sideA) {
                    mRecord.like = 0;
                } else {
                    mRecord.like = 1;
                }
                closeAllBubbles();
            }
        });

        sis = findViewById(R.id.sis_edit_pos);
        sis.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
            @Override
            public void sideChanged(boolean sideA) {
                if (mRecord == null)
                    if (update())
                        return;
                View v = findViewById(R.id.lay_edit_position);
                // Side A turns location off: the lookup stops, the address is cleared and the
                // position row is hidden. Side B shows the row and starts a fresh lookup, whose
                // result fills the address through updateRealLoc().
                if (sideA) {
                    mLoc.stop();
                    mRecord.address = "";
                    v.setVisibility(View.INVISIBLE);
                } else {
                    v.setVisibility(View.VISIBLE);
                    locateFresh();
                }
                closeAllBubbles();
            }
        });

        setupWeatherBubble();
        setupMoodBubble();

        TextView tv = findViewById(R.id.tv_edit_date);
        tv.setTypeface(Configs.getFont(this, Configs.FONT_DATE_NUMBER));

        // Result 2 is the default if the activity ends without saving; only save() replaces it,
        // with 5.
        setResult(2);

        addResizableFontItem(R.id.ste_edit_input, 12, 16, 20);

        // Keeps the tool bar above the soft keyboard; opening or closing the keyboard also closes
        // the bubbles.
        SScreen.putAboveKeyboard(this, findViewById(R.id.lay_edit_tools), new SScreen.AboveKeyboardEventHander() {
            @Override
            public void onKeyboardTurn(boolean open) {
                closeAllBubbles();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setupSystemBars(this, R.id.lay_edit_status_bar, R.id.lay_edit_navigation_bar);

        // Loads the record only on the first resume. Later resumes change nothing because update()
        // skips all work once mRecord is set, so edits survive a return from the gallery or a
        // dialog.
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, R.anim.anim_activity_out_to_left);
        // Whenever the screen leaves the foreground, the tip view is released and any open bubble
        // is hidden.
        mTtvTip.release();
        closeAllBubbles();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("requestCode " + requestCode);
        switch (requestCode) {
            // 10030 is the request code that openGallery() passes to the gallery, and the two must
            // match. Result 1 with data carries the chosen image paths, which go to setImages
            // before the slots are redrawn.
            case 10030:
                if (resultCode == 1) {
                    if (data != null) {
                        if (mRecord == null)
                            if (update())
                                return;
                        ArrayList<String> arr = data.getStringArrayListExtra(SGalleryActivity.EXTRA_RESULT_PATH_LIST);
                        mRecord.setImages(arr);
                        updateImages();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancel() rather than the default, so the unsaved record is buffered.
        cancel();
    }

    /**
     * With no extras the defaults stay, meaning a new record at the current time. A depoch equal
     * to today's becomes 0, so a new record for today is stamped directly with
     * SDateTime.getEpochTime().
     */
    private void parseIntentExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mEditRecordId = extras.getInt(EXTRA_ID, ID_TO_CREATE_NEW);
            mEditRecordDepoch = extras.getInt(EXTRA_DEPOCH, 0);
            int today = SDateTime.getDepoch(0);
            if (mEditRecordDepoch == today)
                mEditRecordDepoch = 0;
        }
    }

    /**
     * Returns true only when the stored record could not be found and the activity is finishing;
     * callers must return at once. For a new record, mRecord is built from the static buffer
     * through the Record(Record) constructor. An empty buffer with a negative id is created first
     * if no usable one exists.
     */
    private boolean update() {
        if (mRecord == null) {
            if (mEditRecordId < 0) {
                if ((sBufferedRecord == null) || (sBufferedRecord.id >= 0)) {
                    sBufferedRecord = new Record();
                    sBufferedRecord.id = ID_TO_CREATE_NEW;
                }
                mRecord = new Record(sBufferedRecord);
            } else {
                mRecord = mDc.getRecord(mEditRecordId);
            }
            // Only the stored-record lookup can produce null here; the activity then finishes with
            // result 2.
            if (mRecord == null) {
                setResult(2);
                finish();
                return true;
            }
            // A new record is always restamped, even one rebuilt from the buffer. For a chosen
            // day, the current clock times 60 is added to that day's start. For example, if
            // getClock returns 870, createdAt = dayBegin + 52200.
            if (mEditRecordId < 0) {
                if (mEditRecordDepoch > 0) {
                    final int currClock = SDateTime.getClock(SDateTime.getEpochTime());
                    mRecord.createdAt = SDateTime.getDayBeginEpoch(mEditRecordDepoch) + currClock * 60;
                } else {
                    mRecord.createdAt = SDateTime.getEpochTime();
                }
            }
            // Views are refreshed all together only here, on the first load; afterwards each
            // handler refreshes just the part it changed.
            updateInfo();
            updateContent();
            updateImages();
            updateLoc();
            updateBg();
        }
        return false;
    }

    private void updateInfo() {
        TextView tv = findViewById(R.id.tv_edit_date);
        tv.setText(mRecord.getDate());
        tv = findViewById(R.id.tv_edit_weekday);
        tv.setText(mRecord.getWeekday());
        tv = findViewById(R.id.tv_edit_year_month);
        tv.setText(mRecord.getYearMonth());
        tv = findViewById(R.id.tv_edit_time);
        tv.setText(mRecord.getTime());

        ImageView iv = findViewById(R.id.sib_edit_weather);
        Weather.showImage(iv, mRecord.weather);
        iv = findViewById(R.id.sib_edit_mood);
        Mood.showImage(iv, mRecord.mood);

        SImageSwitcher sis = findViewById(R.id.sis_edit_like);
        // Side B stands for liked, matching the like switch's handler.
        if (mRecord.liked()) sis.setToSideB();
        else sis.setToSideA();
    }

    private void updateContent() {
        STextEditor stei = findViewById(R.id.ste_edit_input);
        stei.setText(mRecord.content);
        // The cursor goes to the end of the loaded text.
        stei.setSelection(mRecord.content.length());
    }

    private void updateImages() {
        View layImages = findViewById(R.id.lay_edit_images);
        ImageView img = findViewById(R.id.sib_edit_img);
        // With at least one image, every slot's picture is cleared first, so a shorter list leaves
        // no old picture behind. Slots below the image count lose their placeholder and showImages
        // draws into them; higher slots keep their placeholder. For example, with two images,
        // slots 0 and 1 are cleared and slots 2 to 5 show IMG_BG_RES_DRAWABLE[2] to [5].
        if (mRecord.images.size() > 0) {
            layImages.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.img_pic_h);
            for (int i = 0; i < mIvImgBgArr.length; i++) {
                ImageView iv = mIvImgBgArr[i];
                iv.setImageResource(0);
                if (i < mRecord.images.size()) {
                    iv.setBackgroundResource(0);
                } else {
                    iv.setBackgroundResource(IMG_BG_RES_DRAWABLE[i]);
                }
            }
            mRecord.showImages(mIvImgBgArr);
        } else {
            layImages.setVisibility(View.GONE);
            img.setImageResource(R.drawable.img_pic_d);
        }
    }

    private void updateBg() {
        StyleBg.setBg(findViewById(R.id.lay_edit_activity), mRecord.bg);
        ImageView ivBg = findViewById(R.id.sib_edit_bg);
        // Any bg above 0 shows the highlighted style icon; 0 or less shows the default one.
        if (mRecord.bg > 0) {
            ivBg.setImageResource(R.drawable.img_style_h);
        } else {
            ivBg.setImageResource(R.drawable.img_style_d);
        }
    }

    private void updateLoc() {
        final SImageSwitcher sis = findViewById(R.id.sis_edit_pos);
        final View v = findViewById(R.id.lay_edit_position);
        // An empty address means no position was kept, so the row is hidden and the switch is set
        // to side A, though updateRealLoc still fills the text from the current location state. A
        // stored address is shown as is, with no new lookup.
        if (mRecord.address.isEmpty()) {
            updateRealLoc();
            sis.setToSideA();
            v.setVisibility(View.INVISIBLE);
        } else {
            final TextView tv = findViewById(R.id.tv_edit_position);
            tv.setText(mRecord.address);
            sis.setToSideB();
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on load and on every location state change, so the text follows the lookup. The record
     * check matters because a location callback can arrive before the record is loaded.
     */
    private void updateRealLoc() {
        TextView tv = findViewById(R.id.tv_edit_position);
        if (tv != null) {
            final String text = mLoc.getLocInfo("{T} {F}");
            tv.setText(text);
            if (mRecord != null) {
                // Keep the address only once the location lookup has succeeded
                if (mLoc.getState() == SLocation.STATE_FOUND)
                    mRecord.address = text;
                else
                    mRecord.address = "";
            }
        }
    }

    private void locateFresh() {
        // Don't restart while a lookup is still running
        if (mLoc.getState() != SLocation.STATE_LOOKING) {
            // Each reported state refreshes the position text through updateRealLoc() and, once
            // the state is found, the record's address.
            mLoc.start(new SLocation.EventHandler() {
                @Override
                public void onStateChanged(int state, int errorCode) {
                    log("state " + state);
                    updateRealLoc();
                }
            }, 0);
        }
    }

    private void openGallery() {
        // With no record yet, the gallery opens with nothing selected. The limit, Record.IMG_MAX,
        // matches the six image slots.
        final String data = (mRecord != null) ? mRecord.getImagesJson() : "";
        // Request code 10030 must match the case handled in onActivityResult.
        SGalleryActivity.startActivityForResult(this, 10030, Record.IMG_MAX, 0, data);
    }

    /**
     * The picker opens on the record's full date, or on today's when the record is not loaded yet.
     */
    private void editDate() {
        String today = Record.getTodayString();
        String date = today;
        if (mRecord != null) date = mRecord.getFullDate();
        log("today " + today);
        SDatePicker.showDialog(this, date, null, today, new SDatePicker.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int day) {
                if (mRecord == null)
                    if (update())
                        return;
                // Only the date part changes; updateInfo then redraws date, weekday, year-month
                // and time together.
                mRecord.setTime(year, month, day);
                updateInfo();
            }
        });
    }

    private void editTime() {
        // The picker opens at 00:00 when no record is loaded; otherwise it opens at the record's
        // hour and minute.
        int hour = 0, min = 0;
        if (mRecord != null) {
            hour = mRecord.getHourVal();
            min = mRecord.getMinuteVal();
        }
        STimePickerDlg.showDialog(this, hour, min, new STimePickerDlg.OnTimeSetListener() {
            @Override
            public void onTimeSet(int hour, int minute) {
                if (mRecord == null)
                    if (update())
                        return;
                mRecord.setTime(hour, minute);
                updateInfo();
            }
        });
    }

    private void toSave() {
        // The record is written only when the timestamp arrives, and that timestamp is passed to
        // the data controller. A second tap while it is on its way would save the record twice.
        if (mSaving) return;
        mSaving = true;
        mApi.getTimestamp(new SApiBase.TimestampRespHandler() {
            @Override
            public void respHandler(int timestamp) {
                save(timestamp);
            }
        });
    }

    /**
     * A negative id adds the record; otherwise the stored one is edited. Both calls receive the
     * fetched timestamp. The buffer is cleared so the next new record starts empty, and result 5,
     * set only here, marks a completed save.
     */
    private void save(int timestamp) {
        log("timestamp: " + timestamp);
        if (mEditRecordId < 0) {
            mDc.addRecord(timestamp, mRecord);
        } else {
            mDc.editRecord(timestamp, mRecord);
        }
        sBufferedRecord = null;
        setResult(5);
        finish();
    }

    /**
     * Buffers the current record for the next new record, then finishes with result 2. update()
     * reuses that buffer only while its id is negative.
     */
    private void cancel() {
        sBufferedRecord = new Record(mRecord);
        setResult(2);
        finish();
    }

    /**
     * A tap toggles the bubble: its state is read before closeAllBubbles hides it, so a second tap
     * leaves it closed. The anchor is the button's bottom centre, offset by the info layout's
     * position; for example, layout x 20, button x 100 and width 40 give x 140. A long press
     * resets the weather to NONE and consumes the event, and picking an item sets both icon and
     * id.
     */
    private void setupWeatherBubble() {
        mWeatherBubble = findViewById(R.id.lay_edit_weather_bub);
        final SImageButton sib = findViewById(R.id.sib_edit_weather);
        sib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showing = mWeatherBubble.isShowing();
                closeAllBubbles();
                if (!showing) {
                    View layInfo = findViewById(R.id.lay_edit_info);
                    float x = layInfo.getX() + sib.getX() + sib.getWidth() / 2.0f;
                    float y = layInfo.getY() + sib.getY() + sib.getHeight();
                    mWeatherBubble.show(mLayBody, x, y);
                }
            }
        });
        sib.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mRecord == null)
                    if (update())
                        return false;
                closeAllBubbles();
                sib.setImageResource(R.drawable.img_weather_none);
                mRecord.weather = Weather.NONE;
                return true;
            }
        });
        mWeatherBubble.setEventHandler(new WeatherBubble.EventHandler() {
            @Override
            public void onItemClick(int id, int resId) {
                if (mRecord == null)
                    if (update())
                        return;
                sib.setImageResource(resId);
                mRecord.weather = id;
            }
        });
    }

    /**
     * Mood counterpart of setupWeatherBubble: the same toggle, anchor arithmetic and long-press
     * reset, using Mood.NONE and the mood icons.
     */
    private void setupMoodBubble() {
        mMoodBubble = findViewById(R.id.lay_edit_mood_bub);
        final SImageButton sib = findViewById(R.id.sib_edit_mood);
        sib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showing = mMoodBubble.isShowing();
                closeAllBubbles();
                if (!showing) {
                    View layInfo = findViewById(R.id.lay_edit_info);
                    float x = layInfo.getX() + sib.getX() + sib.getWidth() / 2.0f;
                    float y = layInfo.getY() + sib.getY() + sib.getHeight();
                    mMoodBubble.show(mLayBody, x, y);
                }
            }
        });
        sib.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mRecord == null)
                    if (update())
                        return false;
                closeAllBubbles();
                sib.setImageResource(R.drawable.img_mood_none);
                mRecord.mood = Mood.NONE;
                return true;
            }
        });
        mMoodBubble.setEventHandler(new MoodBubble.EventHandler() {
            @Override
            public void onItemClick(int id, int resId) {
                if (mRecord == null)
                    if (update())
                        return;
                sib.setImageResource(resId);
                mRecord.mood = id;
            }
        });
    }

    /**
     * Called from nearly every interaction, so at most the bubble just opened remains showing.
     */
    private void closeAllBubbles() {
        mWeatherBubble.hide();
        mMoodBubble.hide();
    }

    /**
     * Pass ID_TO_CREATE_NEW for a new record, and depoch 0 for the current time. The result comes
     * back under MainActivity.REQUEST_CODE_EDIT.
     */
    public static void startActivityForResult(SActivityBase activity, int id, int depoch) {
        // A null caller is ignored. The new screen slides in from the right while the caller stays
        // put; onPause plays the matching exit animation.
        if (activity != null) {
            Intent intent = new Intent(activity, EditActivity.class);
            intent.putExtra(EXTRA_ID, id);
            intent.putExtra(EXTRA_DEPOCH, depoch);
            activity.startActivityForResult(intent, MainActivity.REQUEST_CODE_EDIT);
            activity.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
        }
    }
}
