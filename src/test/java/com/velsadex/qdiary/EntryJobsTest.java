/*
 * Drives the diary app through its real screens under Robolectric, and each test begins by
 * starting MainActivity. The editor and the viewer are opened by tapping. finishTo returns the
 * child's result by pausing the parent, delivering the result and resuming the parent, as when a
 * child activity returns. Entries are either typed into the editor or written straight into the
 * DataController singleton by seed, and callers may change a seeded record and store it again with
 * editRecord. Picture loads are awaited by polling the Glide request on each ImageView. The
 * gallery reads its paths from the Media provider, whose static list a test sets first.
 */
package com.velsadex.qdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.velsadex.slib.activity.gallery.SGalleryActivity;
import com.velsadex.slib.platform.SRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Write an entry, its pictures and place, view it, full screen, edit and delete it, from MainActivity. */
public class EntryJobsTest extends AppTest {
    @Test
    public void writeEntryListsNewestFirstUnderMonthAndKeepsDraft() throws Exception {
        // The save button stays invisible while the text is empty and turns visible once something
        // is typed.
        MainActivity main = startMain();
        EditActivity e = newEntry(main);
        assertEquals(View.INVISIBLE, e.findViewById(R.id.sib_edit_save).getVisibility());
        type(e, "older entry");
        assertEquals(View.VISIBLE, e.findViewById(R.id.sib_edit_save).getVisibility());
        // Forty days back always lands in an earlier month, because no month has more than 31
        // days, so the list needs a second month header.
        Calendar old = Calendar.getInstance();
        old.add(Calendar.DAY_OF_MONTH, -40);
        tap(e, R.id.tv_edit_date);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(old.get(Calendar.YEAR), old.get(Calendar.MONTH), old.get(Calendar.DAY_OF_MONTH));
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The date field shows only the unpadded day of the month, e.g. "5" for the fifth.
        assertEquals("" + old.get(Calendar.DAY_OF_MONTH), text(e, R.id.tv_edit_date));
        tap(e, R.id.sib_edit_mood);
        tap(e, R.id.sib_mdb_cute);
        save(e, main);

        // Back with unsaved text keeps it as a draft: no row is listed, and the next new entry
        // opens with that text already filled in.
        e = newEntry(main);
        type(e, "draft words");
        e.onBackPressed();
        finishTo(e, main);
        assertNull(row(main, "draft words"));
        e = newEntry(main);
        assertEquals("draft words", text(e, R.id.ste_edit_input));
        type(e, "newer entry");
        // Two quick taps before the awaited one check that repeated saves still leave a single new
        // row in the list.
        tap(e, R.id.sib_edit_save);
        tap(e, R.id.sib_edit_save);
        Thread.sleep(500); // lets the replies to both taps arrive before the save is awaited
        save(e, main);

        // Rows run newest first, and each month comes after its header: the current month's
        // header, the new entry, the earlier month's header, then the older entry.
        ListView lv = list(main);
        assertEquals(5, lv.getChildCount());
        SimpleDateFormat month = new SimpleDateFormat("MMM", Locale.getDefault());
        assertNotNull(findText(lv.getChildAt(0), month.format(Calendar.getInstance().getTime())));
        assertNotNull(findText(lv.getChildAt(1), "newer entry"));
        assertNotNull(findText(lv.getChildAt(2), month.format(old.getTime())));
        assertNotNull(findText(lv.getChildAt(3), "older entry"));
        // The mood picked in the editor shows as that row's mood icon.
        assertEquals(R.drawable.img_mood_cute, res(lv.getChildAt(3), R.id.item_iv_mood));
    }

    @Test
    public void picturesFromGalleryShowInEditorListAndView() throws Exception {
        // Gallery positions follow Media.sPaths, so position 0 is a and position 1 is b. The
        // provider is registered under "media", the authority of MediaStore content URIs.
        String a = picture("a");
        String b = picture("b");
        Media.sPaths = new String[] {a, b};
        Robolectric.buildContentProvider(Media.class).create("media");
        MainActivity main = startMain();
        EditActivity e = newEntry(main);
        type(e, "with pictures");
        tap(e, R.id.sib_edit_img);
        SGalleryActivity g = next(e, SGalleryActivity.class);
        // The gallery asks for a permission before it lists pictures, and grant fails if no
        // request was made.
        grant(g);
        GridView grid = g.findViewById(R.id.slib_gallery_grid);
        // Picking b before a puts b in the first slot, because slots follow pick order rather than
        // grid position; the unused third slot stays empty.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        tap(g, R.id.slib_gallery_ok);
        finishTo(g, e);
        assertEquals(b, shown(e, R.id.sib_edit_img1));
        assertEquals(a, shown(e, R.id.sib_edit_img2));
        assertNull(((ImageView) e.findViewById(R.id.sib_edit_img3)).getDrawable());
        save(e, main);

        // The list row shows the first picture only.
        assertEquals(b, shown(row(main, "with pictures"), R.id.item_iv_image));
        ViewActivity v = view(main, "with pictures");
        assertEquals(b, shown(v, R.id.sib_view_img1));
        assertEquals(a, shown(v, R.id.sib_view_img2));

        ImageView slot = v.findViewById(R.id.sib_view_img1);
        // A path with no file behind it leaves the slot scaled CENTER. Loading a real file
        // afterwards switches it to CENTER_CROP and clears the background.
        SRecord.showImage(slot, a + ".lost");
        assertEquals(ImageView.ScaleType.CENTER, slot.getScaleType());
        SRecord.showImage(slot, a);
        assertEquals(a, shown(v, R.id.sib_view_img1));
        assertEquals(ImageView.ScaleType.CENTER_CROP, slot.getScaleType());
        assertNull(slot.getBackground());
    }

    @Test
    public void positionSwitchKeepsPlaceAndOffClearsIt() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // GPS is enabled on the shadow LocationManager before the editor starts locating.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = startMain();
        EditActivity e = newEntry(main);
        type(e, "no place");
        tap(e, R.id.sis_edit_pos);
        // Only the first switch-on needs a grant; the second entry reuses it, so it calls no
        // grant.
        grant(e);
        locate(e, lm);
        assertEquals("Lakeside Pier 7", text(e, R.id.tv_edit_position));
        // Switching off after a place was found hides the place layout and saves the entry with an
        // empty place.
        tap(e, R.id.sis_edit_pos);
        assertEquals(View.INVISIBLE, e.findViewById(R.id.lay_edit_position).getVisibility());
        save(e, main);

        e = newEntry(main);
        type(e, "somewhere");
        tap(e, R.id.sis_edit_pos);
        locate(e, lm);
        save(e, main);
        // Only the entry saved with the switch on keeps the geocoded place; the other row shows an
        // empty string.
        assertEquals("Lakeside Pier 7", text(row(main, "somewhere"), R.id.item_tv_position));
        assertEquals("", text(row(main, "no place"), R.id.item_tv_position));
    }

    @Test
    public void viewShowsEntryWithPicturesLaidOutByCount() throws Exception {
        // 5 March 2024 was a Tuesday, so the view shows "5", "Tue", an unpadded "2024-3" and a
        // padded "14:07".
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 14, 7);
        Record r = seed("seen at sea", picture("a"), picture("b"), picture("c"));
        // createdAt holds whole seconds since the epoch, so the millisecond time is divided by
        // 1000 before the int cast.
        r.createdAt = (int) (c.getTimeInMillis() / 1000);
        r.weather = Weather.RAINY;
        r.mood = Mood.SAD;
        r.like = 1;
        r.address = "Harbour Road";
        DataController.getInstance(RuntimeEnvironment.getApplication()).editRecord(2, r);
        MainActivity main = startMain();
        // The list screen has asked for a permission by this point; grant asserts that and grants
        // it.
        grant(main);
        ViewActivity v = view(main, "seen at sea");

        assertEquals("5", text(v, R.id.tv_view_date));
        assertEquals("Tue", text(v, R.id.tv_view_weekday));
        assertEquals("2024-3", text(v, R.id.tv_view_year_month));
        assertEquals("14:07", text(v, R.id.tv_view_time));
        assertEquals(R.drawable.img_weather_rainy, res(v.getWindow().getDecorView(), R.id.iv_view_weather));
        assertEquals(R.drawable.img_mood_sad, res(v.getWindow().getDecorView(), R.id.iv_view_mood));
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_view_like).getVisibility());
        assertEquals("seen at sea", text(v, R.id.tv_view_text));
        assertEquals("Harbour Road", text(v, R.id.tv_view_position));
        // Three pictures land in slots 1, 2 and 4 rather than 1 to 3: slot 3 is GONE, slot 5 is
        // INVISIBLE and the third row is GONE.
        assertEquals(r.images.get(0), shown(v, R.id.sib_view_img1));
        assertEquals(r.images.get(1), shown(v, R.id.sib_view_img2));
        assertEquals(r.images.get(2), shown(v, R.id.sib_view_img4));
        assertEquals(View.GONE, v.findViewById(R.id.sib_view_img3).getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.sib_view_img5).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.lay_view_img_row3).getVisibility());

        // An id one past the seeded record matches no entry, and the view finishes itself during
        // setup.
        ViewActivity missing = Robolectric.buildActivity(ViewActivity.class,
                new Intent().putExtra("EXTRA_ID", r.id + 1)).setup().get();
        assertTrue(missing.isFinishing());
    }

    @Test
    public void fullScreenStartsAtTappedPictureAndTapCloses() throws Exception {
        Record r = seed("two pictures", picture("a"), picture("b"));
        MainActivity main = startMain();
        grant(main);
        ViewActivity v = view(main, "two pictures");
        // Tapping the second picture opens full screen at that picture, not at the first.
        tap(v, R.id.sib_view_img2);
        FullViewActivity f = next(v, FullViewActivity.class);
        assertEquals(r.images.get(1), shown(f, com.velsadex.slib.R.id.slib_pv_image));
        // A tap on the pager closes the full-screen view.
        tap(f, R.id.spv_fvw_pager);
        assertTrue(f.isFinishing());
    }

    @Test
    public void editFromViewUpdatesViewAndList() throws Exception {
        seed("first words");
        MainActivity main = startMain();
        ViewActivity v = view(main, "first words");
        // The edit button sits behind the more menu, so the menu is opened first.
        tap(v, R.id.sib_view_more);
        tap(v, R.id.sib_view_edit);
        EditActivity e = next(v, EditActivity.class);
        assertEquals("first words", text(e, R.id.ste_edit_input));
        type(e, "second words");
        // Saving returns to the view, which shows the new text; the list shows the change once the
        // view is left.
        save(e, v);
        assertEquals("second words", text(v, R.id.tv_view_text));
        tap(v, R.id.sib_view_back);
        finishTo(v, main);
        assertNotNull(row(main, "second words"));
        assertNull(row(main, "first words"));
    }

    @Test
    public void deleteConfirmedLeavesListAndCalendar() throws Exception {
        Record r = seed("to delete");
        // Storing the record again as sad gives the calendar one marked day, which the delete must
        // remove.
        r.mood = Mood.SAD;
        DataController.getInstance(RuntimeEnvironment.getApplication()).editRecord(2, r);
        MainActivity main = startMain();
        assertEquals(1, sadDays(main));
        final ViewActivity v = view(main, "to delete");
        tap(v, R.id.sib_view_more);
        tap(v, R.id.sib_view_del);
        // Delete first shows a confirmation question in the tip text.
        assertEquals(v.getString(R.string.del_confirm_question), text(v, R.id.ttv_view_tip));
        tap(v, R.id.sib_view_ok);
        // The wait polls until the tip switches to the deleted message; three more seconds of
        // main-looper time then let the view finish itself.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(v, R.id.ttv_view_tip).equals(v.getString(R.string.deleted));
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(v.isFinishing());
        finishTo(v, main);
        assertNull(row(main, "to delete"));
        assertEquals(0, sadDays(main));
        // The record itself must also be gone from the controller, not just its row.
        DataController.getInstance(main).updateFlag();
        assertNull(DataController.getInstance(main).getRecord(r.id));
    }

    /**
     * Writes a record straight into the DataController with the given picture paths and returns
     * it, so callers can read r.id, change fields and store it again with editRecord. Configs are
     * loaded first, because seed runs before any screen is started.
     */
    private static Record seed(String content, String... images) {
        Configs.load(RuntimeEnvironment.getApplication());
        Record r = new Record();
        r.content = content;
        Collections.addAll(r.images, images);
        DataController.getInstance(RuntimeEnvironment.getApplication()).addRecord(1, r);
        return r;
    }

    /**
     * Writes an 8x8 ARGB PNG named after name into the cache dir and returns its path; for
     * example, picture("a") gives the cache dir's a.png. The file is a real image that the loader
     * can decode.
     */
    private static String picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getPath();
    }

    /**
     * Taps the add button on the today page and returns the editor it started.
     */
    private static EditActivity newEntry(MainActivity main) {
        tap(main, R.id.sib_today_add);
        return next(main, EditActivity.class);
    }

    /**
     * Clicks the bubble inside the row holding text and returns the started viewer. row gives null
     * when nothing matches, so a missing entry throws here.
     */
    private static ViewActivity view(MainActivity main, String text) {
        row(main, text).findViewById(R.id.item_lay_bub).performClick();
        return next(main, ViewActivity.class);
    }

    /**
     * Sets the input text on any activity that holds the editor's input id, then idles the main
     * looper so posted updates, such as the save button's visibility, are applied.
     */
    private static void type(Activity a, String s) {
        ((TextView) a.findViewById(R.id.ste_edit_input)).setText(s);
        idle();
    }

    /**
     * Reaches the geocoder inside the editor's mLoc by reflection and stubs it to answer with
     * locality Lakeside and feature Pier 7. It then taps the position text and feeds a GPS fix at
     * 40, -89; the shadow geocoder only needs the coordinates to be in range.
     */
    private static void locate(EditActivity e, LocationManager lm) {
        Address a = new Address(Locale.US);
        a.setLocality("Lakeside");
        a.setFeatureName("Pier 7");
        shadowOf((Geocoder) ReflectionHelpers.getField(ReflectionHelpers.getField(e, "mLoc"), "mGeocoder"))
                .setFromLocation(Collections.singletonList(a));
        tap(e, R.id.tv_edit_position);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(40);
        l.setLongitude(-89);
        shadowOf(lm).simulateLocation(l);
        idle();
    }

    /**
     * Returns the resource id that the ImageView's drawable was created from, as recorded by its
     * shadow, so icons can be compared with R.drawable ids.
     */
    private static int res(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Takes either an activity or a view as the root. It waits until the ImageView's tag holds a
     * completed Glide Request, asserts that a drawable is set, then returns the request's model
     * field, which is the path that was loaded.
     */
    private static Object shown(Object in, int id) throws Exception {
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        final ImageView iv = root.findViewById(id);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return iv.getTag() instanceof Request && ((Request) iv.getTag()).isComplete();
            }
        });
        assertNotNull(iv.getDrawable());
        return ReflectionHelpers.getField(iv.getTag(), "model");
    }

    /**
     * Counts calendar cells whose background came from img_cal_bg_r. It switches to the Calendar
     * tab and lets 400 ms of main-looper time pass before counting. It then switches back to
     * Diary, so later row lookups find the list.
     */
    private static int sadDays(MainActivity main) {
        findText(main.getWindow().getDecorView(), "Calendar").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        int n = count(main.findViewById(R.id.scv_calendar_view), R.drawable.img_cal_bg_r);
        findText(main.getWindow().getDecorView(), "Diary").performClick();
        idle();
        return n;
    }

    /**
     * Counts depth-first over the view tree: a view adds 1 when it is an item_iv_bg image whose
     * drawable came from bg, and every child's count is added to that.
     */
    private static int count(View v, int bg) {
        int n = 0;
        if (v.getId() == R.id.item_iv_bg && ((ImageView) v).getDrawable() != null) {
            n = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == bg ? 1 : 0;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i), bg);
        }
        return n;
    }

    /**
     * Taps save, waits until the editor is finishing, then hands its result to parent.
     */
    private static void save(final EditActivity e, Activity parent) throws Exception {
        tap(e, R.id.sib_edit_save);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return e.isFinishing();
            }
        });
        finishTo(e, parent);
    }

    /**
     * Pauses parent's controller, delivers child's result to it and resumes it, in the order
     * Android uses when a child returns. The controller is read from the parent's shadow by
     * reflection.
     */
    private static void finishTo(Activity child, Activity parent) {
        ActivityController<?> c = ReflectionHelpers.getField(shadowOf(parent), "controller");
        c.pause();
        returnResult(child, parent);
        c.resume();
        idle();
    }

    /**
     * Grants every permission in the activity's last request and reports the result inside the
     * same pause and resume as finishTo. new int[n] is all zeros, and 0 is PERMISSION_GRANTED.
     */
    private static void grant(Activity a) {
        ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        assertNotNull("the screen asks for the permission", p);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p.requestedPermissions);
        ActivityController<?> c = ReflectionHelpers.getField(shadowOf(a), "controller");
        c.pause();
        a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[p.requestedPermissions.length]);
        c.resume();
        idle();
    }

    /**
     * Measures and lays the list out at 480x4000 px before use, because a list that has never been
     * laid out has no child rows to inspect. The tall height leaves room for the rows these tests
     * create.
     */
    private static ListView list(Activity main) {
        ListView lv = main.findViewById(com.velsadex.slib.R.id.slib_lv_list);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
        return lv;
    }

    /**
     * Returns the first laid-out row that contains text, or null when none does.
     */
    private static View row(Activity main, String text) {
        ListView lv = list(main);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (findText(lv.getChildAt(i), text) != null) return lv.getChildAt(i);
        }
        return null;
    }

    /**
     * Gallery source for these tests: every query, whatever its uri, selection or order, returns
     * one row per path in sPaths, in array order.
     */
    public static class Media extends ContentProvider {
        /**
         * Paths to serve; a test sets them before the gallery opens.
         */
        static String[] sPaths;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // addRow needs one value per projection column, so this expects a projection of
            // exactly one column.
            MatrixCursor c = new MatrixCursor(projection);
            for (String p : sPaths) c.addRow(new Object[] {p});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
