/*
 * Tests slib's storage, gallery and location code against shadowed system services. A storage
 * transfer starts an activity for result, and deliver completes it by handing a file URI to
 * SStorage.onActivityResult. The Log handler records each callback as text, so one string
 * comparison checks the whole sequence. The gallery reads three fixed paths from the Media
 * provider. SLocation is taken from no permission, through locating, to a geocoded place.
 */
package com.velsadex.slib.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.GridView;

import com.velsadex.qdiary.AppTest;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.gallery.SGalleryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** Rules of the slib services: storage transfers, the gallery's picks, location states. */
public class SlibServicesTest extends AppTest {
    @Test
    public void storageWritesEveryPieceReadsInAnyBufferAndReportsUnopenable() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File f = new File(host.getCacheDir(), "doc.txt");
        // Writes "abc" then "de"; the buffer size is 0 because this handler never reads.
        Log w = new Log(0, "abc", "de");
        new SStorage(host).createFile("text/plain", "doc.txt", w);
        deliver(host, Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(f));
        // Each getWriteBytes call gets the number of bytes written so far: 0, then 3 after "abc",
        // then 5 after "de". At 5 it returns null, which ends the write before close.
        assertEquals("O w0 w3 w5 C", w.s.toString());
        assertEquals("abcde", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));

        // A 2-byte buffer reads "abcde" in three calls (ab, cd and e), and the count n limits the
        // short last chunk; a 4096-byte buffer takes everything in one read.
        for (int size : new int[] {2, 4096}) {
            Log r = new Log(size);
            new SStorage(host).openFile("text/plain", r);
            deliver(host, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(f));
            assertEquals(size == 2 ? "O ab cd e C" : "O abcde C", r.s.toString());
        }
        Log e = new Log(2);
        new SStorage(host).openFile("text/plain", e);
        // A path under a regular file cannot be opened: the log shows onOpened, then onError, and
        // no onClosed.
        deliver(host, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(new File(f, "none")));
        assertEquals("O E", e.s.toString());
    }

    @Test
    public void galleryReturnsPicksInOrderUpToMax() {
        // Registered under "media", the authority that MediaStore content URIs use, so the
        // gallery's query reaches it.
        Robolectric.buildContentProvider(Media.class).create("media");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SGalleryActivity.startActivityForResult(host, 7, 2, 0, "");
        SGalleryActivity g = Robolectric.buildActivity(SGalleryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        GridView grid = g.findViewById(R.id.slib_gallery_grid);
        // Taps on 2 and 1 are repeated, which checks how repeats and the pick limit combine: only
        // 0 and 1 come back, in the order they were picked.
        for (int i : new int[] {2, 0, 1, 2, 1}) grid.performItemClick(null, i, i);
        tap(g, R.id.slib_gallery_ok);
        // The result code is 1, not RESULT_OK (-1).
        assertEquals(1, shadowOf(g).getResultCode());
        assertEquals(Arrays.asList("/p/0.jpg", "/p/1.jpg"),
                shadowOf(g).getResultIntent().getStringArrayListExtra(SGalleryActivity.EXTRA_RESULT_PATH_LIST));
    }

    @Test
    public void locationStatesAndPlaceText() {
        // Without the location permission, start reports state 3 with error 1, and the place text
        // says the permission is missing.
        SLocation loc = new SLocation(RuntimeEnvironment.getApplication());
        final StringBuilder states = new StringBuilder();
        SLocation.EventHandler h = new SLocation.EventHandler() {
            public void onStateChanged(int state, int err) { states.append(state).append(err).append(' '); }
        };
        loc.start(h, 0);
        assertEquals("No location permission", loc.getLocInfo("{T} {F}"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address a = new Address(Locale.US);
        a.setLocality("Springfield");
        a.setFeatureName("Elm St");
        // The geocoder inside loc is stubbed to answer any in-range fix with Springfield, Elm St.
        shadowOf((Geocoder) ReflectionHelpers.getField(loc, "mGeocoder")).setFromLocation(Collections.singletonList(a));
        loc.start(h, 0);
        assertEquals(1, loc.getState());
        // State 1 while waiting for a fix, shown as Locating….
        assertEquals("Locating\u2026", loc.getLocInfo("{T} {F}"));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(40);
        l.setLongitude(-89);
        shadowOf(lm).simulateLocation(l);
        idle();
        // After the fix the state is 2, and the pattern fills {T} with the locality and {F} with
        // the feature name.
        assertEquals(2, loc.getState());
        assertEquals("Springfield Elm St", loc.getLocInfo("{T} {F}"));
        // Each state change appended its state and then its error: 3 and 1, then 1 and 0, then 2
        // and 0.
        assertEquals("31 10 20 ", states.toString());
    }

    /**
     * Takes the intent the host started for result and checks its action. It then completes the
     * transfer by passing that request code, RESULT_OK and the uri to SStorage's static
     * onActivityResult.
     */
    private static void deliver(Activity host, String action, Uri uri) {
        ShadowActivity.IntentForResult r = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(action, r.intent.getAction());
        SStorage.onActivityResult(r.requestCode, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Records callbacks as text: O on open, w plus the position for each write request, each read
     * chunk as text, C on close and E on error. Write requests get the pieces in order until none
     * are left.
     */
    private static class Log extends SStorage.EventHandler {
        final StringBuilder s = new StringBuilder();
        final String[] pieces;
        final int size;
        int next;

        Log(int size, String... pieces) {
            this.size = size;
            this.pieces = pieces;
        }

        protected byte[] getWriteBytes(int position) {
            s.append(" w").append(position);
            return next < pieces.length ? pieces[next++].getBytes(StandardCharsets.UTF_8) : null;
        }

        protected byte[] getReadBuffer() { return new byte[size]; }

        /**
         * Only the first n bytes of the buffer hold data from this read.
         */
        protected void onReadBytes(byte[] data, int n) { s.append(' ').append(new String(data, 0, n, StandardCharsets.UTF_8)); }

        protected void onOpened(SStorage st, Uri uri) { s.append('O'); }

        protected void onClosed(SStorage st) { s.append(" C"); }

        protected void onError(SStorage st, Uri uri) { s.append(" E"); }
    }

    /** Serves three pictures, newest first as asked. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }

        /**
         * Whatever is asked, returns /p/0.jpg, /p/1.jpg and /p/2.jpg as one value per row in index
         * order, so the projection must have one column.
         */
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            for (int i = 0; i < 3; i++) c.addRow(new Object[] {"/p/" + i + ".jpg"});
            return c;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues v) { return null; }

        public int delete(Uri uri, String s, String[] a) { return 0; }

        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
