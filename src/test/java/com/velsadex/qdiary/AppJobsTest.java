/*
 * Drives whole user flows under Robolectric: records are seeded straight into storage,
 * MainActivity is started as the launcher starts it, views are clicked by id or by visible text,
 * and the main looper is idled before views, started intents, notifications, scheduled jobs or
 * stored settings are checked. Started screens are taken from the starting activity's queue in
 * order and built with the intent they got, so each tap that starts one must be followed by a step
 * that takes it. Tests that change process-wide state (the default time zone, the slib.api.url
 * property) put it back in a finally block.
 */
package com.velsadex.qdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velsadex.slib.activity.SBrowserActivity;
import com.velsadex.slib.activity.SPasswordActivity;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.listview.SListViewItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Sharing, search, calendar, settings, backup, reminder, password and sync, each driven from MainActivity through the app's screens. */
public class AppJobsTest extends AppTest {
    /**
     * Epoch seconds read once when the class loads, so every test shares one timestamp; NOW - 60
     * is one minute earlier.
     */
    private static final int NOW = SDateTime.getEpochTime();

    /**
     * Native graphics mode makes Robolectric draw real pixels, which the pixel checks below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareEntryAsPictureOnItsBackground() throws Exception {
        // Background index 2 is checked against img_style_bg_02 below.
        add("Walk by the sea", NOW, 0, 2, null);
        MainActivity main = startMain();
        ViewActivity view = openRow(main, "Walk by the sea");
        tap(view, R.id.sib_view_share);
        // The share button starts a chooser; the real send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        // The stream Uri is a file path, so the shared picture is read back from disk.
        Bitmap shot = BitmapFactory.decodeStream(new FileInputStream(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        int bg = BitmapFactory.decodeResource(view.getResources(), R.drawable.img_style_bg_02).getPixel(0, 0);
        // The corner pixel matching the background's corner shows the picture is drawn over the
        // entry's background.
        assertEquals(bg, shot.getPixel(0, 0));
        // Counts pixels that differ from the background colour; any such pixel means the text was
        // drawn onto the picture.
        int inked = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) if (shot.getPixel(x, y) != bg) inked++;
        }
        assertTrue(inked > 0);
        // Taking the picture leaves the screen's header visible.
        assertEquals(View.VISIBLE, view.findViewById(R.id.lay_view_header).getVisibility());
    }

    @Test
    public void searchFiltersListShowsNotFoundAndClearHidesBar() {
        // Two entries a minute apart, so the filter must drop exactly one of them.
        add("apple pie", NOW - 60, 0, 0, null);
        add("banana bread", NOW, 0, 0, null);
        MainActivity main = startMain();
        View root = main.getWindow().getDecorView();
        SearchBar bar = main.findViewById(R.id.scb_today_search_bar);
        assertEquals(View.VISIBLE, main.findViewById(R.id.slib_tab_top_btn).getVisibility());
        tap(main, R.id.slib_tab_top_btn);
        // settle, not idle, because the bar's slide runs on delayed posts that only a clock
        // advance releases.
        settle();
        // A translation of 0 means the bar has slid fully into view.
        assertEquals(0f, bar.getTranslationY(), 0f);
        EditText input = main.findViewById(R.id.sbr_ste_search);
        input.setText("apple");
        settle();
        assertNotNull(findText(root, "apple pie"));
        assertNull(findText(root, "banana bread"));
        // A word matching no entry shows the not-found label.
        input.setText("kiwi");
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_today_not_found).getVisibility());
        tap(main, R.id.sbr_sib_clear);
        settle();
        // Clearing hides the bar with INVISIBLE, not GONE, and brings back the full list.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertNotNull(findText(root, "apple pie"));
        assertNotNull(findText(root, "banana bread"));
    }

    @Test
    public void calendarColoursDaysOpensDayOrBubbleAndRefusesFuture() {
        // Day index of the first day of the current month.
        int thisMonth = SDateTime.getDepoch(SDateTime.getMonthBegin(NOW));
        // One day before this month's first day lies in the previous month; taking that day's
        // month start gives the previous month's first day index.
        int prevMonth = SDateTime.getDepoch(SDateTime.getMonthBegin(SDateTime.getDayBeginEpoch(thisMonth - 1)));
        // Adding 9 to the first day's index gives the cell labelled "10".
        int day = prevMonth + 9;
        add("Rainy day", SDateTime.getDayBeginEpoch(day) + 3600, Mood.SAD, 0, null);
        MainActivity main = startMain();
        View root = main.getWindow().getDecorView();
        tabTo(main, "Calendar");
        View cal = main.findViewById(R.id.scv_calendar_view);
        String month = text(cal, R.id.slib_cal_title);
        // Today's day index minus the entry's day minus 1 counts the empty days between them; for
        // example entry day 100 and today 120 give 19, and "Rainy day" gives 2 words.
        assertEquals("Days without writing: " + (SDateTime.getDepoch(0) - day - 1) + "\nTotal words: 2",
                text(main.getWindow().getDecorView(), R.id.tv_calendar_hint));
        // The calendar opens on the current month, so it is moved back to the entry's month.
        tap(main, R.id.slib_cal_prev);
        // The day with a SAD entry and a day without one get different cell backgrounds.
        assertEquals(R.drawable.img_cal_bg_r, bgOf(cal, "10"));
        assertEquals(R.drawable.img_cal_bg_w, bgOf(cal, "12"));
        // Clicking an empty past day shows a hint bubble; tapping its body starts the editor for
        // that day.
        cell(cal, "12").performClick();
        NoDiaryHintBubble bubble = main.findViewById(R.id.lay_calendar_ndh_bub);
        assertTrue(bubble.isShowing());
        tap(main, R.id.sib_ndb_body);
        assertEquals("12", text(next(main, EditActivity.class).getWindow().getDecorView(), R.id.tv_edit_date));
        // Clicking a day with an entry switches to the Diary tab with the search set to that day's
        // string.
        cell(cal, "10").performClick();
        idle();
        assertEquals("Diary", text(root, R.id.slib_tab_title));
        assertEquals(Record.getDepochString(day), text(root, R.id.sbr_tv_search));
        assertNotNull(findText(main.findViewById(R.id.slv_today_list), "Rainy day"));
        tabTo(main, "Calendar");
        // The top button on the calendar tab brings back the month captured at the start.
        tap(main, R.id.slib_tab_top_btn);
        assertEquals(month, text(cal, R.id.slib_cal_title));
        tap(main, R.id.slib_cal_next);
        // peek does not take the intent from the queue, so an equal result after the click proves
        // nothing new was started.
        Intent last = shadowOf(main).peekNextStartedActivity();
        cell(cal, "15").performClick();
        idle();
        // Day 15 of the month shown after next gets no bubble and starts no screen.
        assertFalse(bubble.isShowing());
        assertEquals(last, shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void meSettingsPickersSwitchesAndLinks() throws Exception {
        add("Font check", NOW, 0, 0, null);
        MainActivity main = startMain();
        View root = main.getWindow().getDecorView();
        tabTo(main, "Me");
        assertEquals("1.0.0", text(root, R.id.tv_me_ver_set));
        // Picker index 1 on the sync row reads "Wi-Fi only", index 2 on the font row reads
        // "Large".
        pick(main, R.id.lay_me_sync, 1);
        assertEquals("Wi-Fi only", text(root, R.id.tv_me_sync_set));
        pick(main, R.id.lay_me_font, 2);
        assertEquals("Large", text(root, R.id.tv_me_font_set));
        tap(main, R.id.lay_me_style);
        ListView styles = ShadowDialog.getLatestDialog().findViewById(R.id.slib_lv_list);
        // Row 3 is built straight from the dialog's adapter and its item layout clicked, choosing
        // the fourth style.
        styles.getAdapter().getView(3, null, styles).findViewById(R.id.item_lay_item).performClick();
        idle();
        ImageView style = main.findViewById(R.id.iv_me_style);
        assertEquals(R.drawable.img_style_bg_03s, shadowOf(style.getDrawable()).getCreatedFromResId());
        tap(main, R.id.sis_me_notification);
        assertTrue(Configs.isNotificationOn());
        // The picture-copy switch asks for confirmation; the first confirm sets the setting, the
        // second starts a copy behind a "Please wait…" layer.
        tap(main, R.id.sis_me_copy_pic);
        confirm();
        assertTrue(Configs.needCopyPics());
        confirm();
        // The waiting layer is the parent of its label.
        View waiting = (View) findText(root, "Please wait…").getParent();
        assertEquals(View.VISIBLE, waiting.getVisibility());
        // settle gives the copy time to finish, after which the layer is gone.
        settle();
        assertEquals(View.GONE, waiting.getVisibility());
        tap(main, R.id.lay_me_share);
        // Each link tap is followed by started so the queue stays in step for later next and
        // openRow calls.
        assertEquals(Intent.ACTION_SEND, started(main).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        tap(main, R.id.lay_me_score);
        assertEquals("market://details?id=com.velsadex.qdiary", started(main).getDataString());
        tap(main, R.id.lay_me_faq);
        Intent faq = started(main);
        assertEquals("file:///android_asset/web/faq.html", faq.getStringExtra("EXTRA_URL"));
        assertEquals(SBrowserActivity.class.getName(), faq.getComponent().getClassName());
        tabTo(main, "Diary");
        TextView row = (TextView) findText(root, "Font check");
        // Font index 2 gives 15sp list rows and 20sp editor and viewer text; sp converts to pixels
        // so sizes compare as TextView reports them.
        assertEquals(sp(main, 15), row.getTextSize(), 0.01f);
        tap(main, R.id.sib_today_add);
        assertEquals(sp(main, 20), ((TextView) next(main, EditActivity.class).findViewById(R.id.ste_edit_input)).getTextSize(), 0.01f);
        assertEquals(sp(main, 20), ((TextView) openRow(main, "Font check").findViewById(R.id.tv_view_text)).getTextSize(), 0.01f);
        tabTo(main, "Me");
        tap(main, R.id.lay_me_terms_of_use);
        assertEquals(STermsOfUseActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void backupThenRestoreReplacesEntriesWithTextWhole() throws Exception {
        // Commas, newlines, backslashes and a trailing backslash, so the backup format must escape
        // each to restore the text whole.
        String text = "one, two\nthree \\, four\\\nC:\\New\\";
        add(text, NOW - 60, 3, 1, null);
        MainActivity main = startMain();
        tabTo(main, "Me");
        // The shadow content resolver has no provider, so the backup Uri is tied to a cache file
        // through registered streams.
        File file = new File(main.getCacheDir(), "qdiary.backup");
        Uri uri = Uri.fromFile(file);
        shadowOf(main.getContentResolver()).registerOutputStream(uri, new FileOutputStream(file));
        // Menu item 0 on the version row asks for a new document and writes the backup; item 1
        // opens one and restores it.
        backupMenu(main, 0, Intent.ACTION_CREATE_DOCUMENT, uri);
        // Added after the backup, so restore must remove it rather than merge.
        add("later entry", NOW, 0, 0, null);
        shadowOf(main.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        backupMenu(main, 1, Intent.ACTION_OPEN_DOCUMENT, uri);
        List<SListViewItem> items = DataController.getInstance(main).getRecords((String) null);
        // Three list items with the restored record's item at index 1.
        assertEquals(3, items.size());
        Record back = ((RecordItem) items.get(1)).record;
        assertEquals(text, back.content);
        assertEquals(3, back.mood);
        tabTo(main, "Diary");
        assertNotNull(findText(main.getWindow().getDecorView(), text));
        assertNull(findText(main.getWindow().getDecorView(), "later entry"));
    }

    @Test
    public void reminderInWindowOnceADayOpensEditorOnNewEntry() throws Exception {
        // clockAt replaces the default zone, so the old one is saved and put back in finally.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Local time reads 18:00, before the reminder window opens.
            clockAt(18 * 60);
            MainActivity main = startMain();
            JobScheduler js = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Starting the app has scheduled the reminder job service.
            assertEquals(NotifyJobService.class.getName(), js.getAllPendingJobs().get(0).getService().getClassName());
            tabTo(main, "Me");
            tap(main, R.id.sis_me_notification);
            NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            tick(main);
            assertEquals(0, shadowOf(nm).getAllNotifications().size());
            // 19:45 lies inside the window, so the next tick sends the reminder.
            clockAt(19 * 60 + 45);
            tick(main);
            Notification sent = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("Time to write your diary", sent.extras.getString(Notification.EXTRA_TITLE));
            // After cancelling, a further tick on the same day sends nothing: one reminder a day.
            nm.cancelAll();
            tick(main);
            assertEquals(0, shadowOf(nm).getAllNotifications().size());
            // Sending the notification's content intent starts an activity recorded on the
            // application, not on main.
            sent.contentIntent.send();
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            final EditActivity edit = Robolectric.buildActivity(EditActivity.class, open).setup().get();
            idle();
            assertFalse(edit.isFinishing());
            // The editor opened from the reminder holds a new, empty entry.
            assertEquals("", text(edit.getWindow().getDecorView(), R.id.ste_edit_input));
            ((EditText) edit.findViewById(R.id.ste_edit_input)).setText("Evening note");
            tap(edit, R.id.sib_edit_save);
            // Saving finishes the editor through background work that posts back to the main
            // looper, hence waitFor rather than one idle.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return edit.isFinishing();
                }
            });
            // A record now exists for today's day index.
            assertTrue(DataController.getInstance(main).hasRecord(SDateTime.getDepoch(0)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void passwordGuardsEditorViewAndFullScreen() {
        // One picture path gives the viewer an image button leading to the full-screen view.
        add("Secret", NOW, 0, 0, "/sdcard/none.png");
        MainActivity main = startMain();
        tabTo(main, "Me");
        // The protection row starts the password screen; its result must be returned to main
        // before the row turns selected.
        tap(main, R.id.pps_me_password_protection);
        SPasswordActivity pwd = next(main, SPasswordActivity.class);
        ((EditText) pwd.findViewById(R.id.slib_pwd_input)).setText("1234");
        tap(pwd, R.id.slib_pwd_ok);
        returnResult(pwd, main);
        assertTrue(main.findViewById(R.id.pps_me_password_protection).isSelected());
        tabTo(main, "Diary");
        ViewActivity view = openRow(main, "Secret");
        // A wrong code keeps the lock layer up; the right code removes it.
        assertFalse(unlocks(view, R.id.lay_view_password_protect, "0000"));
        assertTrue(unlocks(view, R.id.lay_view_password_protect, "1234"));
        // The full-screen view and the editor each show their own lock, each needing the code
        // again.
        tap(view, R.id.sib_view_img1);
        assertTrue(unlocks(next(view, FullViewActivity.class), R.id.lay_fvw_password_protect, "1234"));
        tap(main, R.id.sib_today_add);
        assertTrue(unlocks(next(main, EditActivity.class), R.id.lay_edit_password_protect, "1234"));
    }

    @Test
    public void syncPassOnEveryResumeNewerParamsApplyAndUploadIsDebounced() throws Exception {
        // Synchronized because the HTTP handler runs on the server's thread while the test reads
        // the list.
        final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 takes any free port, read back below to build the API address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Records the path and the URL-decoded form body of each request.
                posts.add(ex.getRequestURI().getPath() + " " + URLDecoder.decode(read(ex.getRequestBody()), "UTF-8"));
                // Every request gets an empty success reply.
                byte[] out = "{\"err\":0,\"msg\":\"\",\"data\":{}}".getBytes("UTF-8");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        server.start();
        String api = System.getProperty("slib.api.url");
        // Points the app's API at the local server; the old value is restored or cleared in
        // finally.
        System.setProperty("slib.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        try {
            // The controller is kept so the activity can be paused and resumed later.
            ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            MainActivity main = launch.get();
            // Startup runs one sync pass; a pause and resume must run a second.
            syncFinishes(1);
            launch.pause().resume();
            syncFinishes(2);
            // The first params are newer than NOW and apply; the second carry timestamp 5 and are
            // ignored, so Large and Wi-Fi only remain.
            main.onAccParamsUpdated("{\"timestamp\":" + (NOW + 100) + ",\"fontSize\":2,\"synchronization\":1}");
            main.onAccParamsUpdated("{\"timestamp\":5,\"fontSize\":0,\"synchronization\":2}");
            tabTo(main, "Me");
            View root = main.getWindow().getDecorView();
            assertEquals("Large", text(root, R.id.tv_me_font_set));
            assertEquals("Wi-Fi only", text(root, R.id.tv_me_sync_set));
            // Toggled before any account is saved; the one upload checked below carries the later
            // values.
            tap(main, R.id.sis_me_notification);
            settle();
            // Saving an account with a token lets setting changes be uploaded.
            SUserAcc acc = new SUserAcc();
            acc.id = 7;
            acc.token = "tk";
            acc.save();
            // Font and reminder change back to back before the upload goes out.
            pick(main, R.id.lay_me_font, 0);
            tap(main, R.id.sis_me_notification);
            settle();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return posts.size() > 0;
                }
            });
            // Waiting past the first post shows no second one follows: both changes went up in a
            // single request.
            Thread.sleep(200);
            assertEquals(1, posts.size());
            String post = posts.get(0);
            // The request goes to groups/setparams with the new font, the reminder off and the
            // account token.
            assertTrue(post, post.startsWith("/api/groups/setparams ") && post.contains("\"fontSize\":0")
                    && post.contains("\"isNotificationOn\":false") && post.contains("token=tk"));
        } finally {
            if (api == null) System.clearProperty("slib.api.url");
            else System.setProperty("slib.api.url", api);
            server.stop(0);
        }
    }

    /**
     * Seeds one record whose creation time is also its storage key; a non-null picture becomes its
     * only image.
     */
    private static void add(String text, int at, int mood, int bg, String picture) {
        Context app = RuntimeEnvironment.getApplication();
        // Settings are loaded before storage is used, as DataRulesTest does in setUp.
        Configs.load(app);
        Record r = new Record();
        r.content = text;
        r.createdAt = at;
        r.mood = mood;
        r.bg = bg;
        if (picture != null) r.images.add(picture);
        DataController.getInstance(app).addRecord(at, r);
    }

    /**
     * Advances the main looper clock by 1.1 s, running delayed posts that idle alone would leave
     * waiting.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static void tabTo(MainActivity main, String label) {
        // Tabs are found by their label text.
        findText(main.getWindow().getDecorView(), label).performClick();
        settle();
    }

    private static Intent started(Activity a) {
        // Takes the next started intent from the queue, so it is not seen again.
        return shadowOf(a).getNextStartedActivity();
    }

    private static ViewActivity openRow(MainActivity main, String text) {
        View v = findText(main.getWindow().getDecorView(), text);
        while (v.getId() != R.id.item_lay_bub) v = (View) v.getParent();
        v.performClick();
        idle();
        return next(main, ViewActivity.class);
    }

    private static View cell(View cal, String day) {
        View v = findText(cal, day);
        while (v.getTag() == null) v = (View) v.getParent();
        return v;
    }

    private static int bgOf(View cal, String day) {
        ImageView iv = cell(cal, day).findViewById(R.id.item_iv_bg);
        // Gives the resource id the cell's background drawable was created from.
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    private static void pick(Activity a, int rowId, int value) {
        tap(a, rowId);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // The picker is the second child of the first child of the dialog's custom view.
        NumberPicker picker = (NumberPicker) ((ViewGroup) ((ViewGroup) shadowOf(dlg).getView()).getChildAt(0)).getChildAt(1);
        picker.setValue(value);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static float sp(Context c, int sp) {
        // Converts sp to pixels with the activity's display metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, c.getResources().getDisplayMetrics());
    }

    private static void backupMenu(MainActivity main, int item, String action, Uri uri) {
        tap(main, R.id.lay_me_ver);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
        // Checks the document action the menu item started, then answers it with RESULT_OK and the
        // Uri.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(action, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private static void clockAt(int minutes) {
        // Minutes past UTC midnight now.
        long utc = System.currentTimeMillis() / 60000 % 1440;
        // Brings the difference into 0..1439 and then into -719..720; wanting 1080 at UTC minute
        // 1300 gives -220, so 1220, so -220 minutes, and 1300 - 220 = 1080.
        long offset = ((minutes - utc) % 1440 + 1440) % 1440;
        if (offset > 720) offset -= 1440;
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "T2"));
    }

    private static void tick(MainActivity main) {
        // Sends the app's minute-tick action so its reminder check runs without waiting for real
        // time.
        main.sendBroadcast(new Intent("com.velsadex.slib.ACTION_MINUTE_TICK"));
        idle();
    }

    private static boolean unlocks(Activity a, int layId, String pwd) {
        View lay = a.findViewById(layId);
        // Each locked screen must show its lock layer before the code is typed.
        assertEquals(View.VISIBLE, lay.getVisibility());
        ((EditText) lay.findViewById(R.id.slib_pwd_input)).setText(pwd);
        lay.findViewById(R.id.slib_pwd_ok).performClick();
        // True when the OK press removed the lock layer.
        return lay.getVisibility() == View.GONE;
    }

    private static void syncFinishes(final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int finished = 0;
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SyncTask")) {
                    if (item.msg.equals("SyncTask onFinished")) finished++;
                }
                // Waits for exactly n finished passes logged under the SyncTask tag.
                return finished == n;
            }
        });
    }

    /**
     * Reads the request body to its end and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
