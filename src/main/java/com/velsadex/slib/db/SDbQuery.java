/*
 * Opens one SQLite database through SQLiteOpenHelper and builds SQL for one table at a time. The
 * schema methods run raw SQL text and only log errors. Query collects WHERE conditions, ordering
 * and paging, then runs a select through rawQuery, or an insert, update or delete through compiled
 * statements with bound values. While onCreate or onUpgrade runs, the handler's calls reach the
 * database being opened through mOpening.
 */
package com.velsadex.slib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** SQLite database with a small query builder; names are quoted and values go as bound parameters. */
public class SDbQuery extends SQLiteOpenHelper {
    private static final String TAG = "SDbQuery";
    private static final boolean DEBUG = false;
    private static void log(String msg) {if (DEBUG) Log.i(TAG, msg);}

    private final SOnDbEventHandler mHandler;
    // The database being created or upgraded, used while getWritableDatabase is still running.
    private SQLiteDatabase mOpening;

    public SDbQuery(Context c, String name, int ver, SOnDbEventHandler handler) {
        super(c, name, null, ver);
        mHandler = handler;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The handler's calls get the database through db(). Calling getWritableDatabase here
        // would be a recursive open, which SQLiteOpenHelper rejects.
        mOpening = db;
        try {
            if (mHandler != null) mHandler.onCreate(this);
        } finally {
            // Cleared even if the handler throws, so later calls go back to getWritableDatabase.
            mOpening = null;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        mOpening = db;
        try {
            if (mHandler != null) mHandler.onUpgrade(this, oldVer, newVer);
        } finally {
            mOpening = null;
        }
    }

    /**
     * synchronized covers only the choice of database, not the statements run on it.
     */
    private synchronized SQLiteDatabase db() {
        return mOpening != null ? mOpening : getWritableDatabase();
    }

    /**
     * Example: my"col becomes "my""col", so any text stays a single identifier.
     */
    private static String q(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * SQLException is logged and dropped, so callers of the schema methods never see an error.
     */
    private void exec(String sql) {
        try {
            db().execSQL(sql);
        } catch (SQLException e) {
            log("Exception: " + e.getMessage());
        }
    }

    /**
     * csv goes in unquoted, for example id INTEGER PRIMARY KEY, name TEXT.
     */
    public void createTable(String name, String csv) {
        exec("CREATE TABLE IF NOT EXISTS " + q(name) + " (" + csv + ")");
    }

    public void createIndex(String name, String table, String csv) {
        exec("CREATE INDEX IF NOT EXISTS " + q(name) + " ON " + q(table) + " (" + csv + ")");
    }

    public void addTableColumn(String table, String csvColumn) {
        exec("ALTER TABLE " + q(table) + " ADD COLUMN " + csvColumn);
    }

    /**
     * values is raw SQL for one or more rows, for example (1,'a'),(2,'b').
     */
    public void initialData(String table, String columns, String values) {
        exec("INSERT INTO " + q(table) + " (" + columns + ") VALUES " + values);
    }

    /** A new single-use query on the table. */
    public Query table(String name) {
        return new Query(name);
    }

    /**
     * Conditions are written in call order. Each non-null value becomes a ? and is added to mArgs
     * in that same order.
     */
    public class Query {
        private final String mTable;
        private final StringBuilder mWhere = new StringBuilder();
        private final List<String> mArgs = new ArrayList<>();
        // Whether the next condition needs AND/OR before it (not at the start or after "(").
        private boolean mJoin = false;
        private String mOrder = "";
        private int mOffset = 0;
        /**
         * -1 means no limit.
         */
        private int mLimit = -1;

        Query(String table) {
            mTable = table;
        }

        public Query where(String col, String op, String value) {
            return cond(" AND ", col, op, value);
        }

        public Query orWhere(String col, String op, String value) {
            return cond(" OR ", col, op, value);
        }

        /**
         * Example: where("age", ">", "3").orWhere("name", "IS", null) gives "age" > ? OR "name" IS
         * NULL with args ["3"].
         */
        private Query cond(String join, String col, String op, String value) {
            if (mJoin) mWhere.append(join);
            mWhere.append(q(col)).append(' ').append(op).append(value == null ? " NULL" : " ?");
            if (value != null) mArgs.add(value);
            mJoin = true;
            return this;
        }

        /**
         * A group that follows earlier conditions is always joined with AND. Example:
         * where("a","=","1").parenthesisOpen().where("b","=","2").orWhere("c","=","3").parenthesisClose()
         * gives "a" = ? AND ("b" = ? OR "c" = ?).
         */
        public Query parenthesisOpen() {
            if (mJoin) mWhere.append(" AND ");
            mWhere.append('(');
            mJoin = false;
            return this;
        }

        public Query parenthesisClose() {
            mWhere.append(')');
            mJoin = true;
            return this;
        }

        public Query orderBy(String col, String dir) {
            // Each call adds another sort key. Any dir other than desc, in any letter case, sorts
            // ascending.
            mOrder += (mOrder.isEmpty() ? " ORDER BY " : ", ") + q(col) + ("desc".equalsIgnoreCase(dir) ? " DESC" : " ASC");
            return this;
        }

        public Query offset(int n) {
            mOffset = n;
            return this;
        }

        public Query limit(int n) {
            mLimit = n;
            return this;
        }

        private String whereSql() {
            return mWhere.length() > 0 ? " WHERE " + mWhere : "";
        }

        private Cursor select(String what) {
            String sql = "SELECT " + what + " FROM " + q(mTable) + whereSql() + mOrder;
            // SQLite accepts OFFSET only after a LIMIT, and -1 there means no limit. For example,
            // offset 20 alone gives LIMIT -1 OFFSET 20.
            if (mLimit >= 0 || mOffset > 0) sql += " LIMIT " + mLimit;
            if (mOffset > 0) sql += " OFFSET " + mOffset;
            log(sql);
            // Only the WHERE values are bound here.
            return db().rawQuery(sql, mArgs.toArray(new String[0]));
        }

        public List<HashMap<String, String>> get() {
            return get(null);
        }

        public List<HashMap<String, String>> get(List<String> cols) {
            StringBuilder what = new StringBuilder();
            if (cols == null || cols.isEmpty()) what.append('*');
            for (int i = 0; cols != null && i < cols.size(); i++) {
                if (i > 0) what.append(", ");
                // Each name is aliased to itself so the map keys match the names given.
                what.append(q(cols.get(i))).append(" AS ").append(q(cols.get(i)));
            }
            List<HashMap<String, String>> list = new ArrayList<>();
            Cursor c = select(what.toString());
            try {
                while (c.moveToNext()) {
                    HashMap<String, String> map = new HashMap<>();
                    // Every value is read as a string, and a SQL NULL becomes a null entry.
                    for (int i = 0; i < c.getColumnCount(); i++) map.put(c.getColumnName(i), c.getString(i));
                    list.add(map);
                }
            } finally {
                c.close();
            }
            return list;
        }

        public HashMap<String, String> first() {
            // This sets the limit on the Query itself, so later calls on the same Query keep limit
            // 1.
            mLimit = 1;
            List<HashMap<String, String>> list = get();
            return list.isEmpty() ? null : list.get(0);
        }

        public String value(String col) {
            mLimit = 1;
            Cursor c = select(q(col));
            try {
                // Returns null both when no row matches and when the value is NULL.
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        }

        public int sum(String col) {
            Cursor c = select("SUM(" + q(col) + ")");
            try {
                // Returns 0 when no row comes back.
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }

        /** The new row id, or null when the row could not be inserted. */
        public String insert(HashMap<String, String> values) {
            try {
                long id = insertRow(db(), values);
                // executeInsert returns -1 when no row was inserted.
                return id >= 0 ? "" + id : null;
            } catch (SQLException e) {
                log("Exception: " + e.getMessage());
            }
            return null;
        }

        /** All rows in one transaction; a row that fails is left out. */
        public void insert(List<HashMap<String, String>> rows) {
            SQLiteDatabase db = db();
            db.beginTransaction();
            try {
                for (HashMap<String, String> row : rows) {
                    try {
                        insertRow(db, row);
                    } catch (SQLException e) {
                        log("Exception: " + e.getMessage());
                    }
                }
                // Reached even when some rows failed, so the rows that worked commit together.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        private long insertRow(SQLiteDatabase db, HashMap<String, String> values) {
            StringBuilder cols = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            List<String> args = new ArrayList<>();
            // Columns and placeholders are built in the same pass, so they stay aligned in
            // whatever order the HashMap gives.
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (!args.isEmpty()) {
                    cols.append(", ");
                    marks.append(", ");
                }
                cols.append(q(e.getKey()));
                marks.append('?');
                args.add(e.getValue());
            }
            // An empty map makes an invalid statement. It throws, and both insert methods catch
            // it.
            SQLiteStatement st = bind(db, "INSERT INTO " + q(mTable) + " (" + cols + ") VALUES (" + marks + ")", args);
            try {
                return st.executeInsert();
            } finally {
                st.close();
            }
        }

        /** Number of rows changed. */
        public int update(HashMap<String, String> values) {
            StringBuilder set = new StringBuilder();
            List<String> args = new ArrayList<>();
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (!args.isEmpty()) set.append(", ");
                set.append(q(e.getKey())).append(" = ?");
                args.add(e.getValue());
            }
            // SET values come first and WHERE values after, matching the order of the ? marks. For
            // example, setting n to x where id = 5 binds [x, 5].
            args.addAll(mArgs);
            return change("UPDATE " + q(mTable) + " SET " + set + whereSql(), args);
        }

        /** Number of rows deleted. */
        public int delete() {
            // With no conditions, every row of the table is deleted.
            return change("DELETE FROM " + q(mTable) + whereSql(), mArgs);
        }

        /**
         * Unlike insert, change does not catch errors, so they reach the caller.
         */
        private int change(String sql, List<String> args) {
            SQLiteStatement st = bind(db(), sql, args);
            try {
                return st.executeUpdateDelete();
            } finally {
                st.close();
            }
        }

        private SQLiteStatement bind(SQLiteDatabase db, String sql, List<String> args) {
            log(sql);
            SQLiteStatement st = db.compileStatement(sql);
            for (int i = 0; i < args.size(); i++) {
                // Parameters are 1-based, and a null value binds SQL NULL.
                if (args.get(i) == null) st.bindNull(i + 1);
                else st.bindString(i + 1, args.get(i));
            }
            return st;
        }
    }
}
