/*
 * Tests slib's data helpers directly: the SDbQuery builder against a fresh SQLite table,
 * SDateTime's local day and month arithmetic under a fixed zone, and SText's word count. It also
 * calls SApiBase's timestamp against a stub server run in a separate JVM. The time-zone test
 * changes the JVM default zone and the server test changes the slib.api.url property, and both
 * restore the original value in finally.
 */
package com.velsadex.slib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.db.SOnDbEventHandler;
import com.velsadex.slib.platform.SApiBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/** slib rules: query grouping and NULLs, local day arithmetic, word count, the server's clock. */
@RunWith(RobolectricTestRunner.class)
public class SlibDataTest {
    /**
     * Builds one insert row keyed by column name. All values are strings, and a null flag is
     * stored as a null value.
     */
    private static HashMap<String, String> row(String name, String kind, String flag, String n) {
        HashMap<String, String> m = new HashMap<>();
        m.put("name", name);
        m.put("kind", kind);
        m.put("flag", flag);
        m.put("n", n);
        return m;
    }

    @Test
    public void queryGroupsConditionsAndMatchesNullFlags() {
        SDbQuery db = new SDbQuery(RuntimeEnvironment.getApplication(), "t.db", 1, new SOnDbEventHandler() {
            @Override
            public void onCreate(SDbQuery db) {
                db.createTable("t", "id INTEGER PRIMARY KEY AUTOINCREMENT, name text, kind text, flag varchar(3) NULL DEFAULT ` `, n int");
            }

            @Override
            public void onUpgrade(SDbQuery db, int oldVer, int newVer) {
            }
        });
        // insert returns the new id as a string; the bulk insert that follows gives c the id 3.
        assertEquals("1", db.table("t").insert(row("a", "x", " ", "1")));
        assertEquals("2", db.table("t").insert(row("b", "x", "-", "2")));
        List<HashMap<String, String>> rows = new ArrayList<>();
        rows.add(row("c", "x", null, "4"));
        rows.add(row("d", "x", "!", "8"));
        rows.add(row("e", "y", null, "16"));
        db.table("t").insert(rows);

        // Reads as kind = x AND ((flag != '-' AND flag != '!') OR flag IS NULL). The IS NULL
        // branch is needed because in SQL NULL != '-' is not true, so c would drop out without it.
        // The matches are a (flag " ", n 1) and c (NULL, n 4); b and d fail the flag tests, and e
        // has kind y. Descending n puts c first, and the sum is 4 + 1 = 5.
        List<HashMap<String, String>> got = db.table("t").where("kind", "=", "x").parenthesisOpen()
                .where("flag", "!=", "-").where("flag", "!=", "!").orWhere("flag", "IS", null)
                .parenthesisClose().orderBy("n", "desc").get();
        assertEquals(2, got.size());
        assertEquals("c", got.get(0).get("name"));
        assertNull(got.get(0).get("flag"));
        assertEquals("a", got.get(1).get("name"));
        assertEquals(5, db.table("t").where("kind", "=", "x").parenthesisOpen()
                .where("flag", "!=", "-").where("flag", "!=", "!").orWhere("flag", "IS", null)
                .parenthesisClose().sum("n"));
        // With no matching rows, sum gives 0 and value gives null.
        assertEquals(0, db.table("t").where("kind", "=", "z").sum("n"));
        assertNull(db.table("t").where("kind", "=", "z").value("name"));
        assertEquals("3", db.table("t").where("name", "=", "c").value("id"));
        db.close();
    }

    @Test
    public void localDaysMonthsAndClockAcrossMidnight() {
        // GMT+08:00 has no daylight saving, so every local day is 86400 s and the numbers below
        // are fixed. mar1 is 2024-03-01 00:00 local time, which is 2024-02-29 16:00 UTC.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            int mar1 = 1709222400;
            // Local day numbers: (1709222400 + 28800) / 86400 = 19783, and one second earlier is
            // still day 19782.
            assertEquals(19783, SDateTime.getDepoch(mar1));
            assertEquals(19782, SDateTime.getDepoch(mar1 - 1));
            assertEquals(mar1, SDateTime.getDayBeginEpoch(19783));
            assertEquals(mar1 - 86400, SDateTime.getDayBeginEpoch(19782));
            // One second before March maps to February's start, 29 days of 86400 s earlier:
            // 1709222400 - 2505600 = 1706716800. The last second of March 31 (mar1 + 30 days +
            // 86399 s) still maps to mar1.
            assertEquals(1706716800, SDateTime.getMonthBegin(mar1 - 1));
            assertEquals(mar1, SDateTime.getMonthBegin(mar1 + 30 * 86400 + 86399));
            // Minutes since local midnight: 60 s before midnight is 23:59, which gives 1439, and
            // 59 s after midnight is minute 0.
            assertEquals(1439, SDateTime.getClock(mar1 - 60));
            assertEquals(0, SDateTime.getClock(mar1 + 59));
            // An argument of 0 is expected to mean the current time, for both the day number and
            // the day start.
            assertEquals(SDateTime.getDepoch(SDateTime.getEpochTime()), SDateTime.getDepoch(0));
            assertEquals(SDateTime.getDayBeginEpoch(SDateTime.getDepoch(0)), SDateTime.getDayBeginEpoch(0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void countTakesEachCjkCharAndEachLatinRunAsAWord() {
        // The five CJK characters 我, 爱, 和, 代 and 码 add one each. The runs Java, C++ and ok also
        // add one each, while the space and 。 add nothing, which gives 8.
        assertEquals(8, SText.count("我爱Java和C++ 代码。ok"));
        assertEquals(0, SText.count(null));
    }

    /**
     * Calls getTimestamp and spins the main looper every 20 ms until the handler fires or 10 s
     * pass. The one-element array lets the anonymous handler store its value. -1 comes back if no
     * reply arrived in time.
     */
    private static int timestamp(SApiBase api) throws Exception {
        final int[] got = {-1};
        api.getTimestamp(new SApiBase.TimestampRespHandler() {
            @Override
            public void respHandler(int timestamp) {
                got[0] = timestamp;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (got[0] < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got[0];
    }

    @Test
    public void timestampIsTheServersClockOrZeroWithoutServer() throws Exception {
        // Binding port 0 lets the OS pick a free port; the socket is closed again so the stub can
        // bind that port.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        String url = System.getProperty("slib.api.url");
        // Runs stubs/ApiStub.java as a single-file source program in a new JVM from the running
        // Java home, with all its output going to target/apistub.log.
        Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ApiStub.java", "" + port)
                .redirectErrorStream(true).redirectOutput(new File("target/apistub.log")).start();
        try {
            // Tries to connect every 100 ms until a connection succeeds; after about 300 failed
            // tries (roughly 30 s) the last failure is rethrown.
            for (int i = 0; ; i++) {
                try {
                    new Socket("127.0.0.1", port).close();
                    break;
                } catch (Exception e) {
                    if (i > 300) throw e;
                    Thread.sleep(100);
                }
            }
            // The api is pointed at the stub through this property before any SApiBase is built.
            System.setProperty("slib.api.url", "http://127.0.0.1:" + port + "/api/");
            SActivityBase host = Robolectric.buildActivity(SActivityBase.class).create().get();
            int t = timestamp(new SApiBase(host));
            // The server's clock, in seconds, must be within 5 s of the local clock.
            assertTrue(t + " vs now", Math.abs(t - System.currentTimeMillis() / 1000) < 5);
            stub.destroy();
            stub.waitFor();
            // With the stub stopped, the call is expected to reach the handler with 0 rather than
            // leave the -1 sentinel.
            assertEquals(0, timestamp(new SApiBase(host)));
        } finally {
            stub.destroy();
            // The original property value is put back, or the property is cleared if there was
            // none.
            if (url != null) System.setProperty("slib.api.url", url);
            else System.clearProperty("slib.api.url");
        }
    }
}
