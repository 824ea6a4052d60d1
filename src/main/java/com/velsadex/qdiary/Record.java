/*
 * A diary entry built on SRecord, carrying text, like, mood, weather, background, address and up
 * to IMG_MAX image paths, and serialised with Gson. Every path that copies images into it keeps
 * only the first IMG_MAX entries. The date and time getters format the inherited createdAt, taken
 * as epoch seconds, through getTimeString. The two setTime methods rewrite either the calendar
 * date or the hour and minute while keeping the other part.
 */
package com.velsadex.qdiary;

import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class Record extends SRecord {
    private final static String TAG = "Record";
    private final static boolean DEBUG = false;

    String content;
    int like;
    int mood;
    int weather;
    int bg;
    String address;

    List<String> images;
    /**
     * Image cap; for example, a source with 8 paths keeps paths 0 to 5.
     */
    static final int IMG_MAX = 6;

    Record() {
        content = "";
        like = 0;
        mood = 0;
        weather = 0;
        address = "";
        images = new ArrayList<>();
        bg = Configs.getDefBgId();
    }

    /**
     * With a null source, the fields declared here keep Java defaults, so content, address and
     * images stay null.
     */
    Record(Record record) {
        super(record);
        if (record != null) {
            content = record.content;
            like = record.like;
            mood = record.mood;
            weather = record.weather;
            address = record.address;
            images = new ArrayList<>();
            // Requires the source's images list to be non-null; a fresh list is built, so later
            // edits to either list don't affect the other.
            for (int i = 0; i < record.images.size(); i++) {
                if (i < IMG_MAX) {
                    images.add(record.images.get(i));
                }
            }
            bg = record.bg;
        }
    }

    @Override
    public Record decode(String jsonStr) {
        // Returns a new Record parsed from the JSON and leaves this object unchanged.
        return new Gson().fromJson(jsonStr, Record.class);
    }

    @Override
    public String encode() {
        return new Gson().toJson(this);
    }

    boolean liked() {
        if (like > 0) return true;
        return false;
    }

    String getImagesJson() {
        // A null or empty list is written as "[]", never as "null".
        if (images == null || images.size() <= 0) {
            return "[]";
        }

        return new Gson().toJson(images.toArray());
    }

    void setImages(String imagesJson) {
        // A null argument leaves images as is, while a JSON null becomes an empty list.
        if (imagesJson == null) return;
        Gson gson = new Gson();
        String[] array = gson.fromJson(imagesJson, String[].class);
        images = new ArrayList<>();
        if (array != null) {
            for (int i=0; i<array.length; i++) {
                if (i < IMG_MAX) {
                    images.add(array[i]);
                }
            }
        }
    }

    /**
     * Null and empty paths are dropped, but the cap counts source positions. For example, [a, "",
     * b, c, d, e, f] keeps a, b, c, d and e, because f sits at index 6.
     */
    void setImages(List<String> src) {
        images = new ArrayList<>();
        if (src != null) {
            for (int i=0; i<src.size(); i++) {
                if (i < IMG_MAX) {
                    String s = src.get(i);
                    if (s != null && !s.isEmpty()) images.add(src.get(i));
                }
            }
        }
    }

    void showImage(ImageView view, int offset) {
        if (view == null) return;
        // An out-of-range offset or an empty list leaves the view untouched.
        if (images.size() > 0 && offset >= 0 && offset < images.size()) {
            showImage(view, images.get(offset));
        }
    }

    void showImages(ImageView[] views) {
        if (views == null) return;
        // Images and views are paired by index, and surplus images or views are skipped.
        for (int i=0; i<images.size(); i++) {
            if (i < views.length) {
                ImageView view = views[i];
                if (view != null) {
                    String image = images.get(i);
                    if (image != null) showImage(view, image);
                }
            }
        }
    }

    int getCreateDepoch() {
        return SDateTime.getDepoch(createdAt);
    }

    String getYear() {
        return getTimeString(createdAt, "yyyy");
    }

    String getFullDate() {
        return getTimeString(createdAt, "yyyy-MM-dd");
    }

    String getYearMonth() {
        return getTimeString(createdAt, "yyyy-M");
    }

    String getMonth() {
        return getTimeString(createdAt, "MMM");
    }

    String getDate() {
        return getTimeString(createdAt, "d");
    }

    String getWeekday() {
        return getTimeString(createdAt, "EEE");
    }

    String getTime() {
        return getTimeString(createdAt, "HH:mm");
    }

    /**
     * Falls back to 0 if the formatted hour can't be parsed; getMinuteVal does the same for
     * minutes.
     */
    int getHourVal() {
        int val = 0;
        try {
            val = Integer.parseInt(getTimeString(createdAt, "HH"));
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        return val;
    }

    int getMinuteVal() {
        int val = 0;
        try {
            val = Integer.parseInt(getTimeString(createdAt, "mm"));
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        return val;
    }

    int getLength() {
        return SText.count(content);
    }

    /**
     * The time of day is kept. The month is zero-based as in Calendar; day is the day of month.
     */
    void setTime(int year, int monthZero, int day) {
        try {
            Calendar calendar = Calendar.getInstance();
            // The multiplication is done in long, since seconds times 1000 overflows int for
            // ordinary timestamps such as 1,700,000,000.
            calendar.setTime(new Date(createdAt * 1000L));
            calendar.set(year, monthZero, day);
            // The result is truncated back to whole seconds in int.
            createdAt = (int)(calendar.getTimeInMillis() / 1000);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    /**
     * Keeps the date and the seconds and replaces only the hour (0 to 23) and minute.
     */
    void setTime(int hour, int minute) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(createdAt * 1000L));
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            createdAt = (int)(calendar.getTimeInMillis() / 1000);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
