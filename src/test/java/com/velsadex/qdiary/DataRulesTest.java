/*
 * Checks storage and settings rules directly, with no screens: backup round trips, the mood shown
 * per day, writing streaks, reminder timing, word-count repair and when synced params apply. setUp
 * fixes the default zone at GMT+08:00 so day boundaries do not depend on the machine, and the
 * After method puts the old zone back. Most tests seed storage by restoring lines built by row,
 * timed with at, then query the DataController instance setUp took.
 */
package com.velsadex.qdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.util.SparseIntArray;

import com.velsadex.slib.utils.SDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Rules in DataController and Params: backup/restore, moods per day, streaks, reminders, word counts, params sync. */
public class DataRulesTest extends AppTest {
    /**
     * Day index of the first day of the month whose backgrounds are asked for; the other days are
     * counted from it.
     */
    private static final int MAR1 = 19783;
    private final TimeZone mZone = TimeZone.getDefault();
    private Application mApp;
    private DataController mDc;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        mApp = RuntimeEnvironment.getApplication();
        Configs.load(mApp);
        mDc = DataController.getInstance(mApp);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    /**
     * Builds one backup line: id, content, word count as the fourth field, mood the sixth, flag
     * the eleventh and the creation time twice at the end, with the other fields fixed.
     */
    private static String row(int id, String content, int len, int mood, String flag, int created) {
        return id + ",0," + content + "," + len + ",0," + mood + ",0,,[],0," + flag + "," + created + "," + created;
    }

    /**
     * Start of a day index plus whole hours in seconds; at(MAR1 + 2, 9) is that day's start plus
     * 32400.
     */
    private static int at(int depoch, int hours) {
        return SDateTime.getDayBeginEpoch(depoch) + hours * 3600;
    }

    @Test
    public void backupThenRestoreKeepsEveryField() {
        Record r = new Record();
        r.usrId = 7;
        // Escaped commas, a backslash before a newline and a trailing backslash test the escaping
        // of content.
        r.content = "a\\,b, c\nx\\\n\\M end\\";
        r.like = 1;
        r.mood = 2;
        r.weather = 3;
        r.address = "Rue 1, Paris";
        r.images = Arrays.asList("p1.jpg", "p2,x.jpg");
        r.bg = 4;
        r.createdAt = 1000;
        mDc.addRecord(2000, r);
        // Added then deleted, it still yields a backup line, yet after restore it cannot be read
        // back.
        Record gone = new Record();
        mDc.addRecord(2001, gone);
        mDc.delRecord(2002, gone);

        List<String> before = mDc.backup(0, 10);
        assertEquals(2, before.size());
        StringBuilder file = new StringBuilder();
        // Joined with nothing between, then split on newlines: this only round-trips if each line
        // ends in its own newline and newlines inside content are escaped.
        for (String line : before) file.append(line);
        mDc.clearAll();
        mDc.restore(file.toString().split("\n"));

        // The second backup matching the first shows every field survived.
        assertEquals(before, mDc.backup(0, 10));
        Record back = mDc.getRecord(r.id);
        assertEquals(r.content, back.content);
        assertEquals(r.address, back.address);
        assertEquals(r.images, back.images);
        assertEquals(null, mDc.getRecord(gone.id));
    }

    @Test
    public void bgListTakesEachDaysLatestMoodUnlessZero() {
        // Day +2 has mood 2 then 0; day +3 has 1 then 3; day +4 an out-of-range mood; day +5 has 1
        // then a '-' row; rows one second before MAR1 and at MAR1 + 31 fall outside.
        mDc.restore(new String[] {
                row(1, "a", 1, 2, " ", at(MAR1 + 2, 9)), row(2, "a", 1, 0, " ", at(MAR1 + 2, 20)),
                row(3, "a", 1, 1, " ", at(MAR1 + 3, 9)), row(4, "a", 1, 3, " ", at(MAR1 + 3, 20)),
                row(5, "a", 1, Mood.size(), " ", at(MAR1 + 4, 9)),
                row(6, "a", 1, 1, " ", at(MAR1 + 5, 9)), row(7, "a", 1, 4, "-", at(MAR1 + 5, 20)),
                row(8, "a", 1, 5, " ", at(MAR1, 0)), row(9, "a", 1, 6, " ", at(MAR1, 0) - 1),
                row(10, "a", 1, 7, " ", at(MAR1 + 31, 0))});
        SparseIntArray bg = mDc.getBgList(MAR1);
        // Four days result: the zero mood, the out-of-range mood, the '-' row and both outside
        // rows are left out, while the latest other mood wins.
        assertEquals(4, bg.size());
        assertEquals(5, bg.get(MAR1));
        assertEquals(2, bg.get(MAR1 + 2));
        assertEquals(3, bg.get(MAR1 + 3));
        assertEquals(-1, bg.get(MAR1 + 4, -1));
        assertEquals(1, bg.get(MAR1 + 5));
    }

    @Test
    public void writeDaysStopAtFirstDayWithoutVisibleRecord() {
        mDc.restore(new String[] {
                row(1, "a", 1, 0, " ", at(MAR1 - 1, 0)), row(2, "a", 1, 0, "+", at(MAR1 - 2, 23)),
                row(3, "a", 1, 0, "-", at(MAR1 - 3, 12)), row(4, "a", 1, 0, " ", at(MAR1 - 4, 12))});
        // From MAR1, 3 matches MAR1 itself plus days -1 and -2, stopping at day -3 whose only row
        // is flagged '-'; from day -2 that same row leaves 1.
        assertEquals(3, mDc.getWriteDays(at(MAR1, 10)));
        assertEquals(1, mDc.getWriteDays(at(MAR1 - 2, 10)));
    }

    private int notifyAt(int hour, int minute) {
        long now = SDateTime.getEpochTime();
        // Picks a zone so local time now reads hour:minute and 5 seconds, kept clear of the
        // minute's edge.
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 3600 + minute * 60 + 5 - now % 86400) * 1000), "T"));
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        DataController.checkForNotification(mApp);
        return shadowOf(nm).size();
    }

    @Test
    public void reminderOnlyInWindowOnceADayWithoutEntry() {
        // With reminders off, nothing is sent even inside the window.
        assertEquals(0, notifyAt(18, 30));
        Configs.setNotificationOn(true);
        assertEquals(0, notifyAt(18, 29));
        assertEquals(0, notifyAt(21, 1));
        // 18:29 and 21:01 send nothing while 18:30 and 21:00 do, so both ends are inside the
        // window.
        assertEquals(1, notifyAt(21, 0));
        assertEquals(SDateTime.getDepoch(0), Configs.getLastNotifyDate());
        // Once sent, the stored date blocks a second reminder on the same day until reset.
        assertEquals(0, notifyAt(18, 30));
        Configs.setLastNotifyDate(0);
        assertEquals(1, notifyAt(18, 30));
        Configs.setLastNotifyDate(0);
        Record r = new Record();
        r.createdAt = SDateTime.getEpochTime();
        mDc.addRecord(r.createdAt, r);
        // A record created today also blocks the reminder.
        assertEquals(0, notifyAt(18, 30));
    }

    @Test
    public void wordCountRepairsOneRowPerCall() {
        mDc.restore(new String[] {
                row(1, "一二三 four", 0, 0, " ", 100), row(2, "five six", -1, 0, "*", 200),
                row(3, "a", 5, 0, " ", 300), row(4, "gone", 0, 0, "-", 400), row(5, "gone", 9, 0, "!", 500)});
        // -1 while some row still needs its count repaired.
        assertEquals(-1, mDc.getWordCount());
        assertFalse(mDc.amendLastWordCount());
        assertEquals(-1, mDc.getWordCount());
        assertFalse(mDc.amendLastWordCount());
        // Two false results, then true, after which the total is 11.
        assertTrue(mDc.amendLastWordCount());
        assertEquals(11, mDc.getWordCount());
    }

    @Test
    public void paramsApplyOnlyWhenNewer() {
        // Params carrying a timestamp equal to the last sync leave the defaults as they are; a
        // newer one applies both values and becomes the new last-sync timestamp.
        Configs.setParamsLastSyncTimestamp(100);
        new Params("{\"timestamp\":100,\"fontSize\":2,\"synchronization\":2}").save();
        assertEquals(1, Configs.getFontSize());
        assertEquals(0, Configs.getSynchronization());
        new Params("{\"timestamp\":101,\"fontSize\":2,\"synchronization\":2}").save();
        assertEquals(2, Configs.getFontSize());
        assertEquals(2, Configs.getSynchronization());
        assertEquals(101, Configs.getParamsLastSyncTimestamp());
    }
}
