/*
 * Keeps two SQLite-style database handles: one built from a fixed description of the library's own
 * tables (a day-record table and a per-user sync table), and one built from whatever description a
 * subclass returns from getDbInfo. initDb must run with a non-null context before any record
 * method, since those all use mDbSlib. getDbQuery turns a DbInfo into a handle whose create
 * callback builds tables, seed rows and indexes, and whose upgrade callback applies the
 * per-version change arrays. The record methods convert SToday objects to and from string maps,
 * and each database call runs inside synchronized(this).
 */
package com.velsadex.slib.platform;

import android.content.Context;
import android.util.Log;

import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.db.SOnDbEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SDCBase {
    private static final String TAG = "SDCBase";
    private static final boolean DEBUG = true;
    private static void log(String msg) {if (DEBUG) Log.i(TAG, msg);}

    /**
     * Describes one table: csv is the column definition text, and flag decides what an upgrade
     * does with it ("!" creates the whole table, any other value, including the default "+", adds
     * csv as a column). columns and valuesFunc are only used on create, to seed initial rows.
     */
    public static class TableEntry {
        String name;
        String csv;
        String flag;
        String columns;
        TableData valuesFunc;

        public TableEntry(String name, String csv) {
            this.name = name;
            this.csv = csv;
            this.flag = "+";
            this.columns = null;
            this.valuesFunc = null;
        }

        public TableEntry(String name, String csv, String flag) {
            this.name = name;
            this.csv = csv;
            this.flag = flag;
            this.columns = null;
            this.valuesFunc = null;
        }

        public TableEntry(String name, String csv, String columns, TableData valuesFunc) {
            this.name = name;
            this.csv = csv;
            this.flag = "+";
            this.columns = columns;
            this.valuesFunc = valuesFunc;
        }

        public TableEntry(String name, String csv, String flag, String columns, TableData valuesFunc) {
            this.name = name;
            this.csv = csv;
            this.flag = flag;
            this.columns = columns;
            this.valuesFunc = valuesFunc;
        }
    }

    /**
     * Supplies seed data for the named table; returning null or an empty string leaves the table
     * without initial rows.
     */
    protected interface TableData {
        String getTableData(String tableName);
    }

    /**
     * An index called name on table, with csv passed through to createIndex as its column list.
     */
    public static class IndexEntry {
        String name;
        String table;
        String csv;

        public IndexEntry(String name, String table, String csv) {
            this.name = name;
            this.table = table;
            this.csv = csv;
        }
    }

    /**
     * tables and indexes are used when the database is first created; updateTables[i] and
     * updateIndexes[i] are change groups applied on upgrade, chosen by comparing the old version
     * with i + 1.
     */
    public static class DbInfo {
        String name;
        int ver;
        TableEntry[][] updateTables;
        IndexEntry[][] updateIndexes;
        TableEntry[] tables;
        IndexEntry[] indexes;

        public DbInfo(String name, int ver, TableEntry[] tables, IndexEntry[] indexes, TableEntry[][] updateTables, IndexEntry[][] updateIndexes) {
            this.name = name;
            this.ver = ver;
            this.tables = tables;
            this.indexes = indexes;
            this.updateTables = updateTables;
            this.updateIndexes = updateIndexes;
        }
    }

    /**
     * mDb stays null when getDbInfo returns null; mDbSlib holds the library's own tables and is
     * the handle used by all record methods below.
     */
    protected SDbQuery mDb;
    private SDbQuery mDbSlib;
    private final static String SLIB_TBL_TODAY = "slib_today";
    private final static String SLIB_TBL_SYNC = "slib_sync";
    /**
     * Version 1 with empty upgrade arrays, so onUpgrade for this database never runs any change
     * group.
     */
    private final DbInfo SLIB_DB_INFO = new DbInfo(
            "com.velsadex.slib",
            1,
            new TableEntry[] {
                    new TableEntry(
                            SLIB_TBL_TODAY,
                            "id int(11) PRIMARY KEY NOT NULL," +
                                " depoch int(11) NOT NULL DEFAULT 0," +
                                " uri_bg varchar(255) NOT NULL," +
                                " uri_clip varchar(255) NOT NULL," +
                                " motto text NOT NULL," +
                                " bg_color int(11) NOT NULL," +
                                " font_color int(11) NOT NULL," +
                                " font_size_dp int(8) NOT NULL," +
                                " mask_color int(11) NOT NULL," +
                                " like_num int(11) NOT NULL," +
                                " liked boolean NOT NULL," +
                                " created_at int(11) NOT NULL," +
                                "updated_at int(11) NOT NULL"
                    ),
                    new TableEntry(
                            SLIB_TBL_SYNC,
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                    " usr_id int(11) NOT NULL," +
                                    " epoch int(11) NOT NULL"
                    )
            },
            new IndexEntry[] {},
            new TableEntry[][] {},
            new IndexEntry[][] {}
    );

    protected abstract DbInfo getDbInfo();

    /**
     * A null context leaves both handles unset.
     */
    protected void initDb(Context c) {
        if (c == null) return;
        mDbSlib = getDbQuery(c, SLIB_DB_INFO);
        DbInfo info = getDbInfo();
        if (info != null) mDb = getDbQuery(c, info);
    }

    private SDbQuery getDbQuery(Context c, final DbInfo dbInfo) {
        return new SDbQuery(c, dbInfo.name, dbInfo.ver, new SOnDbEventHandler() {
            @Override
            public void onCreate(SDbQuery db) {
                if (dbInfo.tables != null) {
                    for (TableEntry table: dbInfo.tables) {
                        if (table == null) continue;
                        db.createTable(table.name, table.csv);
                        // Seeding needs all three: non-empty column list, a callback, and
                        // non-empty data from it; failing any one still leaves the table created,
                        // just empty.
                        if (table.columns == null || table.columns.isEmpty()) continue;
                        if (table.valuesFunc == null) continue;
                        String v = table.valuesFunc.getTableData(table.name);
                        if (v == null || v.isEmpty()) continue;
                        db.initialData(table.name, table.columns, v);
                    }
                }

                // Indexes are built only after every table exists, so an index may refer to any
                // table in the list.
                if (dbInfo.indexes != null) {
                    for (IndexEntry index: dbInfo.indexes) {
                        if (index == null) continue;
                        db.createIndex(index.name, index.table, index.csv);
                    }
                }
            }

            @Override
            public void onUpgrade(SDbQuery db, int oldVer, int newVer) {
                log("onUpgrade " + oldVer + " => " + newVer);
                if (dbInfo.updateTables != null){
                    log("dbInfo.updateTables " + dbInfo.updateTables.length);
                    // A group at index ver is applied when oldVer <= ver + 1, and newVer is never
                    // consulted. Example: oldVer 2 with three groups skips index 0 (2 > 1) and
                    // applies indexes 1 and 2.
                    for (int ver=0; ver<dbInfo.updateTables.length; ver++) {
                        TableEntry[] tables = dbInfo.updateTables[ver];
                        if (tables == null) continue;
                        log("dbInfo.updateTables [" + ver + "] " + tables.length);

                        if (oldVer > ver + 1) continue;
                        log("dbInfo.updateTables IN [" + ver + "] " + oldVer);
                        for (TableEntry table: tables) {
                            if (table == null) continue;
                            // "!" marks a table added in that version; any other flag treats csv
                            // as a single column to add to an existing table.
                            if (table.flag.equals("!")) db.createTable(table.name, table.csv);
                            else db.addTableColumn(table.name, table.csv);
                        }
                    }
                }

                // Same version rule as the table groups: the index group at ver runs when oldVer
                // <= ver + 1.
                if (dbInfo.updateIndexes != null){
                    for (int ver=0; ver<dbInfo.updateIndexes.length; ver++) {
                        IndexEntry[] indexes = dbInfo.updateIndexes[ver];
                        if (indexes == null) continue;

                        if (oldVer > ver + 1) continue;
                        for (IndexEntry index: indexes) {
                            if (index == null) continue;
                            db.createIndex(index.name, index.table, index.csv);
                        }
                    }
                }
            }
        });
    }

    /**
     * Escapes a value so it contains no commas or newlines, with carriage returns dropped.
     * Backslashes are doubled first so the "\M" and "\N" inserted afterwards are not doubled too.
     * Example: "a,b" plus newline becomes a\Mb\N. Null passes through.
     */
    protected static String encodeVal(String v) {
        return v != null ? v.replace("\r", "").replace("\\", "\\\\").replace(",", "\\M").replace("\n", "\\N") : v;
    }

    // "\r" never survives encodeVal, so it serves as a temporary marker for escaped backslashes
    protected static String decodeVal(String v) {
        // Example: the text x\M encodes to x\\M; here the double backslash turns into the marker,
        // so the \M step finds nothing, and the marker turns back into one backslash, giving x\M
        // again.
        return v != null ? v.replace("\\\\", "\r").replace("\\M", ",").replace("\\N", "\n").replace("\r", "\\") : v;
    }

    /**
     * Returns "" for a null map, null key or missing key, so a numeric field read through it makes
     * Integer.parseInt throw instead of yielding null.
     */
    protected String mapGet(HashMap<String, String> map, String key) {
        String v = "";
        if (map != null && key != null) {
            String r = map.get(key);
            if (r != null) v = r;
        }
        return v;
    }

    /**
     * Selects rows with lastDepoch <= depoch < nowDepoch, newest first; for example 10 and 13 give
     * depochs 12, 11, 10. Rows that fail to parse are dropped by makeItemList.
     */
    List<SToday> getTodayList(Context c, int lastDepoch, int nowDepoch) {
        List<HashMap<String, String>> l;
        synchronized (this) {
            // Only the query holds the lock; building SToday objects happens outside it.
            l = mDbSlib.table(SLIB_TBL_TODAY).where("depoch", ">=", "" + lastDepoch).where("depoch", "<", "" + nowDepoch).orderBy("depoch", "desc").get();
        }
        return makeItemList(c, l);
    }

    private List<SToday> makeItemList(Context c, List<HashMap<String, String>> l) {
        List<SToday> list = new ArrayList<>();
        for (int i=0; i<l.size(); i++) {
            SToday r = makeToday(c, l.get(i));
            if (r == null) continue;
            list.add(r);
        }
        return list;
    }

    /**
     * Any missing or non-numeric integer column makes the whole row null, including a null map,
     * because mapGet then returns "". liked is true only for the text "true" in any case, which
     * matches what addRecord stores.
     */
    private SToday makeToday(Context c, HashMap<String, String> map) {
        try {
            SToday r = new SToday(c);
            r.id = Integer.parseInt(mapGet(map, "id"));
            r.depoch = Integer.parseInt(mapGet(map, "depoch"));
            r.uriBg = mapGet(map, "uri_bg");
            r.uriClip = mapGet(map, "uri_clip");
            r.motto = mapGet(map, "motto");
            r.bgColor = Integer.parseInt(mapGet(map, "bg_color"));
            r.fontColor = Integer.parseInt(mapGet(map, "font_color"));
            r.fontSizeDp = Integer.parseInt(mapGet(map, "font_size_dp"));
            r.maskColor = Integer.parseInt(mapGet(map, "mask_color"));
            r.likeNum = Integer.parseInt(mapGet(map, "like_num"));
            r.liked = Boolean.parseBoolean(mapGet(map, "liked"));
            r.createdAt = Integer.parseInt(mapGet(map, "created_at"));
            r.updatedAt = Integer.parseInt(mapGet(map, "updated_at"));
            return r;
        }
        catch (Exception e) {
            log("Exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * Returns null when no row has this depoch, through the null-map path in makeToday.
     */
    SToday getToday(Context c, int nowDepoch) {
        HashMap<String, String> m;
        synchronized (this) {
            m = mDbSlib.table(SLIB_TBL_TODAY).where("depoch", "=", "" + nowDepoch).first();
        }
        return makeToday(c, m);
    }

    /**
     * Writes every column, including the current id; afterwards the id is replaced by the value
     * insert returns, and it is kept unchanged if that value is not a number.
     */
    void addRecord(SToday today) {
        if (today == null) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("id", "" + today.id);
        map.put("depoch", "" + today.depoch);
        map.put("uri_bg", today.uriBg);
        map.put("uri_clip", today.uriClip);
        map.put("motto", today.motto);
        map.put("bg_color", "" + today.bgColor);
        map.put("font_color", "" + today.fontColor);
        map.put("font_size_dp", "" + today.fontSizeDp);
        map.put("mask_color", "" + today.maskColor);
        map.put("like_num", "" + today.likeNum);
        map.put("liked", "" + today.liked);
        map.put("created_at", "" + today.createdAt);
        map.put("updated_at", "" + today.updatedAt);
        String strId;
        synchronized (this) {
            strId = mDbSlib.table(SLIB_TBL_TODAY).insert(map);
        }
        log("strId " + strId);
        log(strId);
        try {
            today.id = Integer.parseInt(strId);
        }
        catch (Exception e) {
            log("Exception:" + e.getMessage());
        }
    }

    /**
     * Updates only the like count and liked state of the row whose id matches; other columns are
     * left as stored.
     */
    void todayLike(SToday today) {
        if (today == null) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("like_num", "" + today.likeNum);
        map.put("liked", "" + today.liked);
        synchronized (this) {
            mDbSlib.table(SLIB_TBL_TODAY).where("id", "=", "" + today.id).update(map);
        }
    }

    /**
     * Returns 0 for a non-positive user id, when there is no row, or when the stored epoch is not
     * a number.
     */
    int syncGetLastEpoch(long usrId) {
        if (usrId <= 0) return 0;
        String epoch;
        synchronized (this) {
            epoch = mDbSlib.table(SLIB_TBL_SYNC).where("usr_id", "=", "" + usrId).value("epoch");
        }
        if (epoch != null) {
            try {
                return Integer.parseInt(epoch);
            }
            catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }
        return 0;
    }

    void syncSetLastEpoch(long usrId, int lastEpoch) {
        // A negative epoch is ignored, while zero removes the user's sync row entirely.
        if (usrId <= 0 || lastEpoch < 0) return;
        if (lastEpoch <= 0) {
            synchronized (this) {
                mDbSlib.table(SLIB_TBL_SYNC).where("usr_id", "=", "" + usrId).delete();
            }
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // The stored epoch doubles as an existence check: a positive value means a row exists and
        // is updated, otherwise a new row is inserted. Rows are only ever inserted with a positive
        // epoch.
        int id = syncGetLastEpoch(usrId);
        if (id <= 0) {
            map.put("usr_id", "" + usrId);
            map.put("epoch", "" + lastEpoch);
            synchronized (this) {
                mDbSlib.table(SLIB_TBL_SYNC).insert(map);
            }
        }
        else {
            map.put("epoch", "" + lastEpoch);
            synchronized (this) {
                mDbSlib.table(SLIB_TBL_SYNC).where("usr_id", "=", "" + usrId).update(map);
            }
        }
    }
}
