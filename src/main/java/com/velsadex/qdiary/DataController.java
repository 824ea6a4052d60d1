/*
 * Wraps the records table through the SDbQuery builder and turns rows into Record objects and list
 * items for the diary list, the calendar backgrounds, the statistics and the backup. Queries run
 * inside synchronized(this) on the one instance, so calls from different threads do not overlap.
 * Read paths share a flag condition group that leaves out soft-deleted rows, and day windows come
 * from SDateTime day begin epochs. Static helpers decide whether to post the evening writing
 * reminder, using Configs for the on switch and the last sent day, and start a share.
 */
package com.velsadex.qdiary;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;

import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.platform.SDCBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton over the records table, with soft delete through the flag column. addRecord writes
 * "+", editRecord writes "*" (or "?" without a time), delRecord writes "-" (or "!"), and
 * updateFlag sets " " on the rest. Every read except backup drops rows flagged "-" or "!".
 */
class DataController extends SDCBase {
    private static final boolean DEBUG = false;
    private static final String  TAG = "DataController";

    private static final String TBL_RECORDS = "records";

    /**
     * Schema handed to SDCBase through getDbInfo: the database name, version 5, the records table
     * and its idx_flag index, plus two nested arrays of added columns and indexes with four
     * entries each. The record columns must match the keys used by backup, restore, makeRecord,
     * addRecord and editRecord.
     */
    private final SDCBase.DbInfo DB_INFO = new DbInfo(
            "slf.qdiary", 5,
            new TableEntry[] {
                    new TableEntry(TBL_RECORDS,"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, usr_id int(11) NOT NULL DEFAULT 0, content text NOT NULL, length int(11) NOT NULL DEFAULT 0, " +
                            "like int(11) NOT NULL, mood int(8) NOT NULL, weather int(8) NOT NULL, address varchar(40) NOT NULL, images varchar(400) NOT NULL, bg int(8) NOT NULL, " +
                            "flag varchar(3) NULL DEFAULT ` `, created_at int(11) NOT NULL,updated_at int(11) NOT NULL")
            },
            new IndexEntry[] {
                    new IndexEntry("idx_flag", TBL_RECORDS, "flag")
            },
            new TableEntry[][] {
                    {new TableEntry(TBL_RECORDS, "length int(11) NULL DEFAULT 0"),
                            new TableEntry(TBL_RECORDS, "flag varchar(3) NULL DEFAULT ` `")},
                    {},
                    {new TableEntry(TBL_RECORDS, "usr_id int(11) NULL DEFAULT 0")},
                    {}
            },
            new IndexEntry[][] {
                    {},
                    {},
                    {},
                    {new IndexEntry("idx_flag", TBL_RECORDS, "flag")}
            }
    );

    // Notification window, in minutes of the day (18:30 to 21:00)
    private static final int NOTIFY_TIME_BEGIN = 1110;
    private static final int NOTIFY_TIME_END = 1260;

    private static DataController sDataController = null;

    /**
     * A null context skips initDb. Because getInstance keeps the first instance it builds, the
     * first call has to pass a real context.
     */
    private DataController(Context context) {
        log("new data controller");
        if (context == null)
            return;
        initDb(context);
    }

    @Override
    protected DbInfo getDbInfo(){
        return DB_INFO;
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards; the
     * context passed on later calls is ignored.
     */
    static DataController getInstance(Context context) {
        if (sDataController == null)
            sDataController = new DataController(context);
        return sDataController;
    }

    /**
     * Reads rows with no flag filter, so soft-deleted rows are included. Index and count map to
     * the query's offset and limit. Each row becomes one line of 13 encodeVal fields, separated by
     * commas and ending in a newline.
     */
    List<String> backup(int index, int count) {
        List<HashMap<String,String>> listMaps;
        synchronized(this) {
            listMaps = mDb.table(TBL_RECORDS).offset(index).limit(count).get();
        }
        List<String> listRecord = new ArrayList<>();
        if (listMaps != null) {
            for (HashMap<String, String> map : listMaps) {
                StringBuilder sb = new StringBuilder();
                if (map != null) {
                    // This column order is the index order that restore reads, from id at 0 to
                    // updated_at at 12, so the two must change together.
                    sb.append(encodeVal(mapGet(map, "id"))).append(",");
                    sb.append(encodeVal(mapGet(map, "usr_id"))).append(",");
                    sb.append(encodeVal(mapGet(map, "content"))).append(",");
                    sb.append(encodeVal(mapGet(map, "length"))).append(",");
                    sb.append(encodeVal(mapGet(map, "like"))).append(",");
                    sb.append(encodeVal(mapGet(map, "mood"))).append(",");
                    sb.append(encodeVal(mapGet(map, "weather"))).append(",");
                    sb.append(encodeVal(mapGet(map, "address"))).append(",");
                    sb.append(encodeVal(mapGet(map, "images"))).append(",");
                    sb.append(encodeVal(mapGet(map, "bg"))).append(",");
                    sb.append(encodeVal(mapGet(map, "flag"))).append(",");
                    sb.append(encodeVal(mapGet(map, "created_at"))).append(",");
                    sb.append(encodeVal(mapGet(map, "updated_at"))).append("\n");
                    listRecord.add(sb.toString());
                }
            }
        }
        return listRecord;
    }

    /**
     * Hard-deletes every row, soft-deleted ones included, unlike delRecord, which only changes the
     * flag.
     */
    void clearAll() {
        synchronized (this) {
            mDb.table(TBL_RECORDS).delete();
        }
    }

    /**
     * Each line is split on "," and then each field is decoded. Lines with fewer than 13 fields are
     * dropped and extra fields are ignored. Rows keep their backed-up ids and are added to
     * whatever the table already holds.
     */
    void restore(String[] listRecord) {
        if (listRecord == null)
            return;
        List<HashMap<String,String>> listMaps = new ArrayList<>();
        for (String record: listRecord) {
            String[] fields = record.split(",");
            // Fields are decoded right after the split and before the count check.
            for (int i = 0; i < fields.length; i++) fields[i] = decodeVal(fields[i]);
            if (fields.length >= 13) {
                HashMap<String,String> map = new HashMap<>();
                map.put("id", fields[0]);
                map.put("usr_id", fields[1]);
                map.put("content", fields[2]);
                map.put("length", fields[3]);
                map.put("like", fields[4]);
                map.put("mood", fields[5]);
                map.put("weather", fields[6]);
                map.put("address", fields[7]);
                map.put("images", fields[8]);
                map.put("bg", fields[9]);
                map.put("flag", fields[10]);
                map.put("created_at", fields[11]);
                map.put("updated_at", fields[12]);
                listMaps.add(map);
            }
            // Inserts in batches of 200, each batch under its own lock: 450 valid lines give
            // inserts of 200 and 200 here, then 50 after the loop. The check runs after every
            // line, but only valid lines grow the list.
            if (listMaps.size() >= 200) {
                synchronized (this) {
                    mDb.table(TBL_RECORDS).insert(listMaps);
                }
                listMaps.clear();
            }
        }
        // Flushes the last partial batch. It is skipped when the valid line count is an exact
        // multiple of 200 or every line was dropped.
        if (listMaps.size() > 0) {
            synchronized(this) {
                mDb.table(TBL_RECORDS).insert(listMaps);
            }
        }
    }

    /**
     * Filters on content: the keyword rain matches any content containing rain anywhere. A null or
     * empty keyword lists every live record. Results come newest first.
     */
    List<SListViewItem> getRecords(String keyword) {
        List<HashMap<String,String>> mapsRecords;

        SDbQuery.Query query = mDb.table(TBL_RECORDS);

        if ((keyword != null) && !keyword.isEmpty()) {
            query = query.where("content", "like", "%" + keyword + "%");
        }
        synchronized(this) {
            // The parenthesis group keeps the flag test from splitting the keyword condition: it
            // reads keyword AND (flag not - AND flag not ! OR flag IS NULL). Without it, a row
            // with a null flag would match any keyword. The IS NULL branch is needed because a
            // NULL flag never satisfies !=.
            mapsRecords = query.parenthesisOpen()
                    .where("flag", "!=", "-").where("flag", "!=", "!").orWhere("flag", "IS", null)
                    .parenthesisClose()
                    .orderBy("created_at", "desc").get();
        }

        return makeItemList(mapsRecords);
    }

    /**
     * Lists the live records created on the given depoch, newest first, using a window from that
     * day's begin epoch up to the next day's begin. A depoch of 0 or below drops the window and
     * lists all live records.
     */
    List<SListViewItem> getRecords(int depoch) {
        List<HashMap<String, String>> mapsRecords;

        SDbQuery.Query query = mDb.table(TBL_RECORDS);

        if (depoch > 0) {
            int beginOfDay = SDateTime.getDayBeginEpoch(depoch);
            int nextDay = SDateTime.getDayBeginEpoch(depoch + 1);
            query = query.where("created_at", ">=", "" + beginOfDay).where("created_at", "<", "" + nextDay);
        }
        synchronized (this) {
            mapsRecords = query.parenthesisOpen()
                    .where("flag", "!=", "-").where("flag", "!=", "!").orWhere("flag", "IS", null)
                    .parenthesisClose()
                    .orderBy("created_at", "desc").get();
        }

        return makeItemList(mapsRecords);
    }

    /**
     * Builds list rows: ITEM_TYPE_MONTH headers, ITEM_TYPE_NORMAL records and one ITEM_TYPE_EMPTY
     * closing item. The closing item is added once when any row came back, even if none parsed.
     * Expects a non-null list.
     */
    private List<SListViewItem> makeItemList(List<HashMap<String, String>> mapsRecords) {
        // Rows arrive newest first. Records on Mar 5, Mar 5, Mar 2 and Feb 28 of one year give: a
        // March header, the Mar 5 record with its date, the second Mar 5 record without a date,
        // the Mar 2 record with its date, a February header, the Feb 28 record with its date, and
        // the closing item.
        List<SListViewItem> listItems = new ArrayList<>();

        String year = "";
        String month = "";
        String monthDate = "";
        for (int i = 0; i < mapsRecords.size(); i++) {
            Record record = makeRecord(mapsRecords.get(i));
            if (record != null) {
                String currYear = record.getYear();
                String currMonth = record.getMonth();
                String currMonthDate = record.getDate();
                String currYearWeek = record.getWeekday();
                RecordItem recordItem = new RecordItem(RecordItem.ITEM_TYPE_NORMAL);
                recordItem.record = record;
                // A new header starts when the year or month differs from the previous record's,
                // so the same month in two different years gets two headers. On a header, yearWeek
                // carries the year; on a record item, it carries the weekday.
                if (!year.equals(currYear) || !month.equals(currMonth)) {
                    if (!year.equals(currYear)) {
                        year = currYear;
                    }
                    if (!month.equals(currMonth)) {
                        month = currMonth;
                    }
                    // Month header item
                    RecordItem item = new RecordItem(RecordItem.ITEM_TYPE_MONTH);
                    item.monthDate = currMonth;
                    item.yearWeek = currYear;
                    listItems.add(item);
                    // The first record under a header always shows its date. monthDate is reset to
                    // that date, so the next record on the same day shows none.
                    recordItem.monthDate = currMonthDate;
                    recordItem.yearWeek = currYearWeek;
                    monthDate = currMonthDate;
                } else {
                    // Later records in the same month get a date and weekday only when their date
                    // differs from the previous record's; otherwise those fields stay as
                    // RecordItem leaves them.
                    if (!monthDate.equals(currMonthDate)) {
                        monthDate = currMonthDate;
                        recordItem.monthDate = currMonthDate;
                        recordItem.yearWeek = currYearWeek;
                    }
                }
                listItems.add(recordItem);
            }
        }
        if (mapsRecords.size() > 0) {
            listItems.add(new RecordItem(RecordItem.ITEM_TYPE_EMPTY));
        }

        return listItems;
    }

    /**
     * Any exception while parsing, such as a non-numeric number column, is logged and turns into
     * null, which makeItemList skips. The length column is not read here; the writers store
     * Record.getLength() into it.
     */
    private Record makeRecord(HashMap<String,String> recordMap) {
        try {
            Record record = new Record();
            record.id = Integer.parseInt(mapGet(recordMap, "id"));
            record.usrId = Integer.parseInt(mapGet(recordMap, "usr_id"));
            record.content = mapGet(recordMap, "content");
            record.like = Integer.parseInt(mapGet(recordMap, "like"));
            record.mood = Integer.parseInt(mapGet(recordMap, "mood"));
            record.weather = Integer.parseInt(mapGet(recordMap, "weather"));
            record.address = mapGet(recordMap, "address");
            record.setImages(mapGet(recordMap, "images"));
            record.bg = Integer.parseInt(mapGet(recordMap, "bg"));
            record.flag = mapGet(recordMap, "flag");
            record.createdAt = Integer.parseInt(mapGet(recordMap, "created_at"));
            record.updatedAt = Integer.parseInt(mapGet(recordMap, "updated_at"));

            return record;
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
        }

        return null;
    }

    /**
     * Matches a single id and applies the flag group, so a soft-deleted row is treated like an
     * absent one.
     */
    Record getRecord(int id) {
        HashMap<String, String> map;
        synchronized (this) {
            map = mDb.table(TBL_RECORDS).where("id", "=", "" + id).parenthesisOpen()
                    .where("flag", "!=", "-").where("flag", "!=", "!").orWhere("flag", "IS", null)
                    .parenthesisClose().first();
        }
        return makeRecord(map);
    }

    /**
     * The caller sets createdAt. This method sets updatedAt to epoch, and after the insert it
     * writes the new row id back into record.id.
     */
    void addRecord(int epoch, Record record) {
        if (record == null)
            return;

        record.updatedAt = epoch;
        record.flag = "+";

        // id is left out of the map so the AUTOINCREMENT column assigns it; insert returns that id
        // as text.
        HashMap<String, String> map = new HashMap<>();
        map.put("usr_id", "" + record.usrId);
        map.put("content", record.content);
        log("addRecord: " + record.getLength());
        map.put("length", "" + record.getLength());
        map.put("like", "" + record.like);
        map.put("mood", "" + record.mood);
        map.put("weather", "" + record.weather);
        map.put("address", record.address);
        map.put("images", record.getImagesJson());
        map.put("bg", "" + record.bg);
        map.put("flag", record.flag);
        map.put("created_at", "" + record.createdAt);
        map.put("updated_at", "" + record.updatedAt);

        String strId;
        synchronized (this) {
            strId = mDb.table(TBL_RECORDS).insert(map);
        }
        log("strId " + strId);

        log(strId);
        // If the returned text is not a number, the record keeps its previous id, and the failure
        // only shows in the debug log.
        try {
            record.id = Integer.parseInt(strId);
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
        }
    }

    /**
     * Rewrites every column of the row with record.id, created_at included, so the record must
     * still carry its original createdAt. With epoch 0 or below, updatedAt keeps its old value.
     */
    void editRecord(int epoch, Record record) {
        if (record == null)
            return;

        if (epoch <= 0) {
            record.flag = "?";
        }
        else {
            record.updatedAt = epoch;
            record.flag = "*";
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("usr_id", "" + record.usrId);
        map.put("content", record.content);
        map.put("length", "" + record.getLength());
        map.put("like", "" + record.like);
        map.put("mood", "" + record.mood);
        map.put("weather", "" + record.weather);
        map.put("address", record.address);
        map.put("images", record.getImagesJson());
        map.put("bg", "" + record.bg);
        map.put("flag", record.flag);
        map.put("created_at", "" + record.createdAt);
        map.put("updated_at", "" + record.updatedAt);

        synchronized(this) {
            mDb.table(TBL_RECORDS).where("id", "=", "" + record.id).update(map);
        }
    }

    /**
     * Touches every row except those flagged "-" or "!", so deleted rows stay deleted.
     */
    void updateFlag() {
        HashMap<String, String> map = new HashMap<>();
        map.put("flag", " ");

        synchronized(this) {
            // Without parentheses, the conditions read as (flag not - AND flag not !) OR flag IS
            // NULL, because AND binds tighter than OR. This is the same live-row test the other
            // queries use.
            mDb.table(TBL_RECORDS).where("flag", "!=", "-").where("flag", "!=", "!").orWhere("flag", "IS", null).update(map);
        }
    }

    /**
     * Only flag and updated_at change, so the row stays in the table and backup still exports it.
     * With epoch 0 or below, updated_at is written back unchanged.
     */
    void delRecord(int epoch, Record record) {
        if (record == null)
            return;

        if (epoch <= 0) {
            record.flag = "!";
        }
        else {
            record.updatedAt = epoch;
            record.flag = "-";
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("flag", record.flag);
        map.put("updated_at", "" +  record.updatedAt);

        synchronized(this) {
            mDb.table(TBL_RECORDS).where("id", "=", "" + record.id).update(map);
        }
    }

    /**
     * Returns true when at least one live record was created inside the day window of depoch;
     * value gives null when no row matches.
     */
    boolean hasRecord(int depoch) {
        String recordId;

        int beginOfDay = SDateTime.getDayBeginEpoch(depoch);
        int nextDay = SDateTime.getDayBeginEpoch(depoch + 1);

        synchronized (this) {
            recordId = mDb.table(TBL_RECORDS)
                    .where("created_at", ">=", "" + beginOfDay).where("created_at", "<", "" + nextDay)
                    .parenthesisOpen().where("flag", "!=", "-").where("flag", "!=", "!").orWhere("flag", "IS", null).parenthesisClose()
                    .value("id");
        }

        return (recordId != null);
    }

    /**
     * Rows whose images text is exactly [] count as having no pictures. Any other live row makes
     * this true.
     */
    boolean hasPicture() {
        String images;
        synchronized (this) {
            images = mDb.table(TBL_RECORDS).where("images", "!=", "[]").parenthesisOpen()
                    .where("flag", "!=", "-").where("flag", "!=", "!").orWhere("flag", "IS", null)
                    .parenthesisClose()
                    .value("images");
        }
        return images != null;
    }

    /**
     * Returns -1 when any live row still has a length of 0 or below; otherwise returns the sum of
     * length over live rows. Both queries share one lock, so no write lands between the check and
     * the sum. Calling amendLastWordCount until it returns true clears the rows that force -1.
     */
    int getWordCount() {
        synchronized (this) {
            String uncountedId = mDb.table(TBL_RECORDS).where("length", "<=", "0").parenthesisOpen()
                    .where("flag", "!=", "-").where("flag", "!=", "!").orWhere("flag", "IS", null)
                    .parenthesisClose().value("id");
            if (uncountedId != null)
                return -1;
            else
                return mDb.table(TBL_RECORDS).where("flag", "!=", "-").where("flag", "!=", "!").orWhere("flag", "IS", null).sum("length");
        }
    }

    /**
     * Fills in length for one live row whose length is 0 or below, chosen by first, and returns
     * false. It returns true when no such row is left, and also when that row fails to parse.
     */
    boolean amendLastWordCount() {
        HashMap<String,String> map;
        synchronized (this) {
            map = mDb.table(TBL_RECORDS).where("length", "<=", "0").parenthesisOpen().where("flag", "!=", "-").where("flag", "!=", "!").orWhere("flag", "IS", null).parenthesisClose().first();
        }

        if (map != null) {
            Record record = makeRecord(map);
            if (record == null)
                return true;

            HashMap<String, String> lengthMap = new HashMap<>();
            lengthMap.put("length", "" + record.getLength());

            synchronized (this) {
                mDb.table(TBL_RECORDS).where("id", "=", "" + record.id).update(lengthMap);
            }

            return false;
        }

        return true;
    }

    /**
     * Maps each day of the month that contains monthDepoch to the mood of a live record created
     * that day. The window runs from the begin of the month's first day to the begin of the next
     * month's first day.
     */
    SparseIntArray getBgList(int monthDepoch) {
        int beginOfMonth, nextMonth;
        log("monthBeginDepoch " + monthDepoch);
        beginOfMonth = SDateTime.getDayBeginEpoch(monthDepoch);
        beginOfMonth = SDateTime.getMonthBegin(beginOfMonth);
        log("beginOfMonth " + beginOfMonth);
        // Adding 31 days and snapping to the month begin finds the following month. For example,
        // Feb 1 plus 31 days is Mar 4 in a common year, which snaps to Mar 1.
        nextMonth = SDateTime.getDayBeginEpoch(monthDepoch + 31);
        nextMonth = SDateTime.getMonthBegin(nextMonth);
        log("nextMonth " + nextMonth);

        SparseIntArray bgList = new SparseIntArray();
        List<String> keys = new ArrayList<>();
        keys.add("mood");
        keys.add("created_at");
        List<HashMap<String, String>> listMaps;
        synchronized (this) {
            listMaps = mDb.table(TBL_RECORDS)
                    .where("created_at", ">=", "" + beginOfMonth).where("created_at", "<", "" + nextMonth)
                    .parenthesisOpen().where("flag", "!=", "-").where("flag", "!=", "!").orWhere("flag", "IS", null).parenthesisClose()
                    .orderBy("created_at", "desc")
                    .get(keys);
        }


        if (listMaps != null) {
            for (int i = 0; i < listMaps.size(); i++) {
                HashMap<String, String> map = listMaps.get(i);
                if (map != null) {
                    try {
                        int mood = Integer.parseInt(mapGet(map, "mood"));

                        // Moods outside 0 to Mood.size()-1 are skipped, and a parse failure skips
                        // only that row.
                        if ((mood >= 0) && (mood < Mood.size())) {
                            int epoch = Integer.parseInt(mapGet(map, "created_at"));
                            int depoch = SDateTime.getDepoch(epoch);
                            log("(" + i + ") " + epoch + ": " + depoch);
                            // Rows come newest first, so the newest record of a day sets the
                            // entry. A stored 0, or a missing entry read as -1, is overwritten by
                            // the next older record. A day with moods 0 (newest), 3 and 2 ends at
                            // 3.
                            if (bgList.get(depoch, -1) <= 0) {
                                bgList.put(depoch, mood);
                            }
                        }
                    } catch (Exception e) {
                        log("Exception: " + e.getMessage());
                    }
                }
            }
        }
        log("bgList " + bgList.size());
        return bgList;
    }

    /**
     * Returns created_at of the newest live record, or 0 when there is none, because parsing the
     * null value throws and is caught.
     */
    int getLastRecordTime() {
        String lastRecordCreatedAt;
        synchronized (this) {
            lastRecordCreatedAt = mDb.table(TBL_RECORDS).where("flag", "!=", "-").where("flag", "!=", "!").orWhere("flag", "IS", null).orderBy("created_at", "desc").value("created_at");
        }
        try {
            return Integer.parseInt(lastRecordCreatedAt);
        } catch (Exception e ) {
            log("Exception: " + e.getMessage());
        }

        return 0;
    }

    /**
     * Counts consecutive days with a live record, going back from the day of epoch. That day
     * counts as 1 without a query, and each pass checks the whole previous day. With records
     * yesterday and the day before, but none three days back, the result is 3.
     */
    int getWriteDays(int epoch) {
        int days = 1;

        int beginOfWriteDay = SDateTime.getDayBeginEpoch(SDateTime.getDepoch(epoch));
        String lastRecordAt;
        while (true) {
            synchronized (this) {
                // Arguments are evaluated left to right, so the < bound uses the current day begin
                // before it moves back 86400 seconds for the >= bound. Each pass therefore tests
                // [begin - 86400, begin).
                lastRecordAt = mDb.table(TBL_RECORDS)
                        .where("created_at", "<", "" + beginOfWriteDay).where("created_at", ">=", "" + (beginOfWriteDay -= 86400))
                        .parenthesisOpen().where("flag", "!=", "-").where("flag", "!=", "!").orWhere("flag", "IS", null).parenthesisClose()
                        .orderBy("created_at", "desc")
                        .value("created_at");
            }

            int lastDepoch;
            try {
                lastDepoch = Integer.parseInt(lastRecordAt);
            } catch (Exception e) {
                lastDepoch = 0;
                log("Exception: " + e.getMessage());
            }

            // A day with no row gives a null value, which fails parsing and ends the loop through
            // lastDepoch 0.
            if (lastDepoch <= 0)
                break;
            else
                days++;
        }

        return days;
    }

    /**
     * Sends the writing reminder at most once per day. All four conditions must hold:
     * notifications are on, no live record exists for today, today's depoch is after the last
     * notified one, and the clock is inside the window. Each early return leaves LAST_NOTIFY_DATE
     * unchanged, so a later call the same evening can still send.
     */
    static void checkForNotification(Context context) {
        // Configs is static, so it is loaded from this context before its first read.
        Configs.load(context);
        log("checkForNotification");
        if (!Configs.isNotificationOn()) {
            return;
        }
        log("checkForNotification ON");

        int epoch = SDateTime.getEpochTime();
        int depoch = SDateTime.getDepoch(epoch);
        DataController controller = DataController.getInstance(context);

        boolean hasRecord = controller.hasRecord(depoch);

        if (hasRecord) {
            // These Log.i calls bypass the DEBUG switch and always print.
            Log.i(TAG, "hasRecord: " + depoch);
            return;
        }

        log("hasRecord NO");
        int lastNotifyDepoch = Configs.getLastNotifyDate();
        Log.i(TAG, "last: " + lastNotifyDepoch);

        int clock = SDateTime.getClock(SDateTime.getEpochTime());
        // At 19:00 the clock is 1140, inside 1110 to 1260, so with no record today and the last
        // notice on an earlier day, the notice is sent. Both ends of the window are inclusive.
        if ((depoch > lastNotifyDepoch) && (clock >= NOTIFY_TIME_BEGIN) && (clock <= NOTIFY_TIME_END)) {
            SNotification notification = new SNotification(context, R.drawable.ic_notification, R.drawable.ic_notification_large, true, true);
            notification.send(context.getString(R.string.notify_title), context.getString(R.string.notify_content), EditActivity.class);
            // Storing today's depoch makes depoch > lastNotifyDepoch fail for the rest of the day.
            Configs.setLastNotifyDate(depoch);
        }
    }

    /**
     * Starts a share with the localized title and content strings.
     */
    static void share(Context context) {
        SShare share = new SShare(context);
        share.share(context.getString(R.string.share_title), context.getString(R.string.share_content));
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }
}
