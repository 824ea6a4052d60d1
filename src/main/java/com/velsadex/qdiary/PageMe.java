/*
 * Runs the settings page. Each row shows a value from Configs and edits it through a picker, a
 * switch or a prompt, and a change is followed by uploadParams, which sends Params one second
 * after the last change. The page also offers share, rating, FAQ, terms of use and, from the
 * version row, a backup/restore menu whose choice comes back through BackupMenuListener to backup
 * or restore. Both go through SStorage: backup feeds the chosen file batch by batch from
 * DataController, counting in mStart, while restore gathers the file's bytes in mCont and only on
 * close replaces all data with its lines. mWaitingWindow covers the picture copy and removal jobs
 * until the host reports done.
 */
package com.velsadex.qdiary;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SBrowserActivity;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.ad.opensdk.SQqSdk;
import com.velsadex.slib.android.SStorage;
import com.velsadex.slib.dialog.SNumberPickerDlg;
import com.velsadex.slib.dialog.SOptionMenu;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.login.SLogin;
import com.velsadex.slib.utils.SNet;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.slib.widget.SPwdProtSwitcher;
import com.velsadex.slib.widget.SWaitingWindow;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PageMe extends STabFragmentBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "PageMe";

    private static final String DB_BACKUP_FILE_MIME = "text/*";
    /**
     * Number of rows requested from DataController.backup for each chunk written to the backup
     * file.
     */
    private static final int BACKUP_PACKAGE_SIZE = 1000;

    /**
     * Label resources indexed by the stored sync value, so valid values run from 0 to length - 1;
     * the picker range is built from the same array.
     */
    private static final int[] SYNC_STRING_RES = { R.string.slib_off, R.string.slib_wifi_only, R.string.slib_wifi_data };
    private static final int[] FONT_SIZE_STRING_RES = { R.string.slib_fz_small, R.string.slib_fz_normal, R.string.slib_fz_large };

    private SWaitingWindow mWaitingWindow;
    /**
     * Handler holding the pending delayed upload; null when no upload is waiting.
     */
    private Handler mHandler;
    private Runnable mRunnableUploadParams = new Runnable() {
        @Override
        public void run() {
            // Clearing the field first marks that no upload is pending any more before Params are
            // sent.
            mHandler = null;
            Params.upload((MainActivity) getHost());
        }
    };

    private SStorage mStorage;

    @Override
    protected int getLayoutRes() {
        return R.layout.page_me;
    }

    @Override
    protected void init() {
        log("init");
        final MainActivity host = (MainActivity) getHost();
        // Login is set up with the host and the SQqSdk instance before the rows are wired.
        SLogin.init(host, SQqSdk.getInstance(host));

        ViewGroup frame = (ViewGroup) findViewById(R.id.lay_me_frame);
        debugInit(host, frame);

        // The waiting window is created over the page frame; both it and mStorage are later
        // released in onPause and onRelease.
        mWaitingWindow = new SWaitingWindow(frame, 1);
        mStorage = new SStorage(host);

        findViewById(R.id.lay_me_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSyncDialog();
            }
        });
        findViewById(R.id.lay_me_font).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFontSizeDialog();
            }
        });
        findViewById(R.id.lay_me_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new background choice is stored, scheduled for upload and then shown in the
                // style row's image.
                StyleBgDialog.showDialog(host, Configs.getDefBgId(), new StyleBgDialog.EventHandler() {
                    @Override
                    public void onValueChanged(int value) {
                        Configs.setDefBgId(value);
                        uploadParams();
                        updateStyle();
                    }
                });
            }
        });

        SImageSwitcher notifySwitch = (SImageSwitcher) findViewById(R.id.sis_me_notification);
        notifySwitch.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
            @Override
            public void sideChanged(boolean isSideA) {
                // Side B of the switch means notifications on, matching updateNotify, which puts
                // the switch on side B when they are enabled.
                Configs.setNotificationOn(!isSideA);
                uploadParams();
            }
        });

        SPwdProtSwitcher ppsSwitch = (SPwdProtSwitcher) findViewById(R.id.pps_me_password_protection);
        ppsSwitch.setHost(host);

        SImageSwitcher copyPicSwitch = (SImageSwitcher) findViewById(R.id.sis_me_copy_pic);
        copyPicSwitch.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
            @Override
            public void sideChanged(boolean isSideA) {
                // Turning the switch on only asks first, and the setting changes inside the
                // prompt. Turning it off disables copying at once, uploads, then offers to remove
                // pictures already copied.
                if (!isSideA) {
                    askEnableCopyPics();
                } else {
                    Configs.setCopyPics(false);
                    uploadParams();
                    askStartRemovePics();
                }
            }
        });

        findViewById(R.id.lay_me_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        findViewById(R.id.lay_me_score).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score();
            }
        });
        findViewById(R.id.lay_me_faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFaqActivity();
            }
        });
        findViewById(R.id.lay_me_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.lay_me_terms_of_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity host = (MainActivity) getHost();
                Intent intent = new Intent(host, STermsOfUseActivity.class);
                startActivity(intent);
            }
        });
        // The version row, not a dedicated button, opens the backup/restore menu.
        findViewById(R.id.lay_me_ver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBackupDialog();
            }
        });

        TextView tv = (TextView) findViewById(R.id.tv_me_ver_set);
        // The version text stays empty when the page has no host.
        tv.setText(host != null ? SAppInfo.getVer(host) : "");
    }

    @Override
    public void update() {
        log("update");
        // Each update re-reads every row from Configs, so settings changed elsewhere are shown
        // whenever the page is updated.
        SLogin.onResume((MainActivity) getHost());

        updateSync();
        updateFont();
        updateStyle();

        SPwdProtSwitcher ppsSwitch = (SPwdProtSwitcher) findViewById(R.id.pps_me_password_protection);
        ppsSwitch.update();

        updateCopyPics();
        updateNotify();
    }

    @Override
    public void onPause() {
        // The waiting window is closed on pause, so a running copy or removal no longer shows it
        // after the page comes back.
        if (mWaitingWindow != null) mWaitingWindow.close();
        if (mStorage != null) mStorage.onPause();
        super.onPause();
    }

    @Override
    public void onRelease() {
        log("onRelease");
        if (mStorage != null) mStorage.onDestroy();
        super.onRelease();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("requestCode " + requestCode);
        // Results are handed to SLogin, and a successful login refreshes the account's Params. The
        // same result then goes to the password protection switch.
        SLogin.onActivityResult(requestCode, resultCode, data, new SLogin.EventHandler() {
            @Override
            public void onLoggedIn(String account) {
                Params.accParamsUpdated((MainActivity) getHost(), account);
            }
        });

        SPwdProtSwitcher ppsSwitch = (SPwdProtSwitcher) findViewById(R.id.pps_me_password_protection);
        ppsSwitch.onActivityResult(requestCode, resultCode);
    }

    /**
     * Debounces uploads: each call cancels any pending run and schedules a new one 1000 ms later.
     * Three changes made 300 ms apart therefore produce a single upload one second after the last.
     */
    private void uploadParams() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUploadParams);
            mHandler = null;
        }
        mHandler = new Handler();
        mHandler.postDelayed(mRunnableUploadParams, 1000);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    private void updateSync() {
        TextView tv = (TextView) findViewById(R.id.tv_me_sync_set);
        int value = Configs.getSynchronization();
        // An out-of-range stored value, such as -1 or 3, falls back to index 0 instead of going
        // past the array.
        if ((value < 0) || (value >= SYNC_STRING_RES.length)) {
            value = 0;
        }
        tv.setText(getString(SYNC_STRING_RES[value]));
    }

    private void updateFont() {
        TextView tv = (TextView) findViewById(R.id.tv_me_font_set);
        int value = Configs.getFontSize();
        if ((value < 0) || (value >= FONT_SIZE_STRING_RES.length)) {
            value = 0;
        }
        tv.setText(getString(FONT_SIZE_STRING_RES[value]));
    }

    private void updateStyle() {
        ImageView iv = (ImageView) findViewById(R.id.iv_me_style);
        MainActivity host = (MainActivity) getHost();
        if (host != null) {
            // The image is only refreshed while a host exists.
            StyleBg.showImage(iv, Configs.getDefBgId());
        }
    }

    private void updateCopyPics() {
        SImageSwitcher copyPicSwitch = (SImageSwitcher) findViewById(R.id.sis_me_copy_pic);
        // The switch is set from the stored flag, with side B meaning copying enabled; the copy
        // prompts call this to realign the switch.
        if (Configs.needCopyPics()) {
            copyPicSwitch.setToSideB();
        } else {
            copyPicSwitch.setToSideA();
        }
    }

    private void updateNotify() {
        SImageSwitcher notifySwitch = (SImageSwitcher) findViewById(R.id.sis_me_notification);
        if (Configs.isNotificationOn()) {
            notifySwitch.setToSideB();
        } else {
            notifySwitch.setToSideA();
        }
    }

    private void openSyncDialog() {
        List<SNumberPickerDlg.Info> list = new ArrayList<>();

        SNumberPickerDlg.Info info = new SNumberPickerDlg.Info();
        info.title = getString(R.string.slib_synchronization);
        info.minValue = 0;
        // The picker range is tied to the label array, so getDisplayValue can index
        // SYNC_STRING_RES with any value it is given.
        info.maxValue = SYNC_STRING_RES.length - 1;
        info.value = Configs.getSynchronization();
        info.listener = new SNumberPickerDlg.OnEventListener() {
            @Override
            public void onValueChanged(SNumberPickerDlg dlg, int oldValue, int newValue) {
                // A new sync value is stored, scheduled for upload and then shown in the row.
                Configs.setSynchronization(newValue);
                uploadParams();
                updateSync();
            }

            @Override
            public String getDisplayValue(int value) {
                return getString(SYNC_STRING_RES[value]);
            }

            @Override
            public String getMessage(int value) {
                return null;
            }
        };
        list.add(info);

        // The dialog is only shown while the fragment is attached to an activity.
        SActivityBase host = (SActivityBase) getActivity();
        if (host != null) {
            SNumberPickerDlg.showDialog(host, list);
        }
    }

    private void openFontSizeDialog() {
        List<SNumberPickerDlg.Info> list = new ArrayList<>();

        SNumberPickerDlg.Info info = new SNumberPickerDlg.Info();
        info.title = getString(R.string.slib_font_size);
        info.minValue = 0;
        // As with sync, the range matches FONT_SIZE_STRING_RES so every picked value has a label.
        info.maxValue = FONT_SIZE_STRING_RES.length - 1;
        info.value = Configs.getFontSize();
        info.listener = new SNumberPickerDlg.OnEventListener() {
            @Override
            public void onValueChanged(SNumberPickerDlg dlg, int oldValue, int newValue) {
                Configs.setFontSize(newValue);
                uploadParams();
                updateFont();
            }

            @Override
            public String getDisplayValue(int value) {
                return getString(FONT_SIZE_STRING_RES[value]);
            }

            @Override
            public String getMessage(int value) {
                return null;
            }
        };
        list.add(info);

        SActivityBase host = (SActivityBase) getActivity();
        if (host != null) {
            SNumberPickerDlg.showDialog(host, list);
        }
    }

    private void askEnableCopyPics() {
        final MainActivity host = (MainActivity) getHost();
        if (host == null) return;

        SPromptWindow window = new SPromptWindow(host);
        window.setupButtons(getString(R.string.slib_ok), 0,
                getString(R.string.slib_cancel), 1);
        window.setOnWindowClosed(new SOnWindowClosed() {
            @Override
            public void onClosed(int result) {
                // A close result of 1 enables copying, uploads it and offers to copy existing
                // pictures now.
                if (result == 1) {
                    Configs.setCopyPics(true);
                    uploadParams();
                    askStartCopyPics();
                }
                // Runs for every result, so the switch returns to whatever Configs holds when
                // copying was not enabled.
                updateCopyPics();
            }
        });
        window.open(0, getString(R.string.copy_pic),
                getString(R.string.copy_pic_hint));
    }

    private void askStartCopyPics() {
        final MainActivity host = (MainActivity) getHost();
        if (host == null) return;

        SPromptWindow window = new SPromptWindow(host);
        window.setupButtons(getString(R.string.slib_ok), 0,
                getString(R.string.slib_cancel), 1);
        window.setOnWindowClosed(new SOnWindowClosed() {
            @Override
            public void onClosed(int result) {
                // A result of 1 starts the copy on the host behind a waiting window, which the
                // done callback closes.
                if (result == 1) {
                    String hint = getString(R.string.slib_plase_wait);
                    mWaitingWindow.open(host, hint);
                    host.copyPics(new MainActivity.FileOpsEventHandler() {
                        @Override
                        public void done() {
                            // Checked against null because the callback may arrive after the page
                            // has changed.
                            if (mWaitingWindow != null) mWaitingWindow.close();
                        }
                    });
                }
            }
        });
        window.open(0, getString(R.string.ask_start_copy_pic),
                null);
    }

    private void askStartRemovePics() {
        final MainActivity host = (MainActivity) getHost();
        if (host == null) return;

        SPromptWindow window = new SPromptWindow(host);
        window.setupButtons(getString(R.string.slib_ok), 0,
                getString(R.string.slib_cancel), 1);
        window.setOnWindowClosed(new SOnWindowClosed() {
            @Override
            public void onClosed(int result) {
                // Same flow as the copy prompt, but host.removeCopiedPics deletes pictures already
                // copied.
                if (result == 1) {
                    String hint = getString(R.string.slib_plase_wait);
                    mWaitingWindow.open(host, hint);
                    host.removeCopiedPics(new MainActivity.FileOpsEventHandler() {
                        @Override
                        public void done() {
                            if (mWaitingWindow != null) mWaitingWindow.close();
                        }
                    });
                }
            }
        });
        window.open(0, getString(R.string.ask_start_remove_pic),
                null);
    }

    private void share() {
        MainActivity host = (MainActivity) getHost();
        if (host == null) return;

        DataController.share(host);
    }

    private void score() {
        MainActivity host = (MainActivity) getHost();
        if (host != null) {
            SNet.visitMarketDetail(host);
            // The rating flag is set as soon as the market page is opened.
            Configs.setAlreadyScored(true);
        }
    }

    private void openFaqActivity() {
        MainActivity host = (MainActivity) getHost();
        if (host == null) return;

        String prefix = "file:///android_asset/web/faq";
        String suffix = ".html";
        String lang = SAppInfo.getLang();
        // Picks a localised FAQ file: "zh-cn" gives faq_cn.html, "zh-tw" gives faq_tw.html, and
        // any other language gives faq.html.
        switch (lang) {
            case "zh-cn":       suffix = "_cn" + suffix; break;
            case "zh-tw":       suffix = "_tw" + suffix; break;
        }
        String url = prefix + suffix;
        SBrowserActivity.startActivity(host, getString(R.string.slib_faq), url, "", "");
    }

    /**
     * Starts a backup into a new file. mStart is reset so that the chunks begin at the first row.
     */
    final void backup() {
        mStart = 0;
        mStorage.createFile(DB_BACKUP_FILE_MIME, "qdiary.backup", new FileEventHandler() {
            @Override
            protected byte[] getWriteBytes(int position) {
                MainActivity host = (MainActivity) getHost();
                if (host != null) {
                    List<String> str = DataController.getInstance(host).backup(mStart, BACKUP_PACKAGE_SIZE);
                    if ((str != null) && (str.size() > 0)) {
                        StringBuilder builder = new StringBuilder();
                        // Rows are appended as they are, with nothing added between them; restore
                        // later splits the decoded text on "\n".
                        for (String s : str) {
                            builder.append(s);
                        }
                        mStart += str.size();
                        try {
                            return builder.toString().getBytes(StandardCharsets.UTF_8);
                        } catch (Exception e) {
                            log("Exception: " + e.getMessage());
                        }
                    }
                }
                // Null is returned when there is no host, no rows remain, or encoding fails.
                return null;
            }
        });
    }

    /**
     * Starts a restore from a file the user picks; mCont is cleared so that bytes from a previous
     * restore are not mixed in.
     */
    final void restore() {
        mCont = null;
        mStorage.openFile(DB_BACKUP_FILE_MIME, new SStorage.EventHandler() {
            @Override
            protected byte[] getReadBuffer() {
                log("getReadBuffer");
                // The same 2048-byte buffer is handed out for every read, so each chunk must be
                // copied out in onReadBytes before the next read.
                return mBuf;
            }

            @Override
            protected void onReadBytes(byte[] data, int size) {
                log("onReadBytes " + size);
                // Appends the first size bytes of the read to mCont, growing it each time: reads
                // of 2048 and 700 bytes leave 2748 bytes. Calls with null data or a size of 0 or
                // less are ignored.
                if ((data != null) && (size > 0)) {
                    int oldLen = 0;
                    if (mCont == null) {
                        mCont = new byte[size];
                    } else {
                        oldLen = mCont.length;
                        mCont = Arrays.copyOf(mCont, oldLen + size);
                    }
                    System.arraycopy(data, 0, mCont, oldLen, size);
                }
            }

            @Override
            protected void onClosed(SStorage s) {
                super.onClosed(s);
                if (mCont != null) {
                    // Decoding only after every chunk has arrived keeps a multi-byte UTF-8
                    // character from being split at a chunk boundary.
                    String str = new String(mCont, StandardCharsets.UTF_8);
                    String[] strings = str.split("\n");
                    MainActivity host = (MainActivity) getHost();
                    if (host != null) {
                        DataController dc = DataController.getInstance(host);
                        // All existing data is cleared before the file's lines are restored. If
                        // nothing was read, mCont stays null and the data is left as it is.
                        dc.clearAll();
                        dc.restore(strings);
                    }
                }
            }
        });
    }

    /**
     * Index of the next row to request during backup, advanced by the number of rows in each
     * chunk.
     */
    private int mStart = 0;
    /**
     * Every byte read so far during restore, grown by each onReadBytes call.
     */
    private byte[] mCont;
    /**
     * Shared read buffer handed to SStorage through getReadBuffer.
     */
    private byte[] mBuf = new byte[2048];

    /**
     * Passes the open, close and error callbacks to SStorage.EventHandler unchanged; backup
     * subclasses it to supply getWriteBytes.
     */
    private class FileEventHandler extends SStorage.EventHandler {
        @Override
        protected void onOpened(SStorage s, Uri uri) {
            super.onOpened(s, uri);
        }

        @Override
        protected void onClosed(SStorage s) {
            super.onClosed(s);
        }

        @Override
        protected void onError(SStorage s, Uri uri) {
            super.onError(s, uri);
        }
    }

    private void debugInit(SActivityBase host, ViewGroup frame) {
    }

    private void openBackupDialog() {
        // Two groups of one entry each: group 0 is backup and group 1 is restore, matching the
        // group test in BackupMenuListener.
        SOptionMenu.showDialog((MainActivity) getHost(), new String[][] {{getString(R.string.backup)},
                {getString(R.string.restore)}}, new BackupMenuListener(this));
    }

    /**
     * Has an empty body; BackupMenuListener calls it as well, and neither call has any effect.
     */
    static void log(String log) {
    }
}
