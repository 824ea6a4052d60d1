package com.velsadex.slib.utils;

import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Epoch seconds and local day numbers (days since 1970-01-01 in the default time zone). */
public class SDateTime {
    private static final String TAG = "SDateTime";
    private static final boolean DEBUG = false;
    private static void log(String msg) {if (DEBUG) Log.i(TAG, msg);}

    private static final long DAY_MS = 86400000L;

    public static int getEpochTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static Calendar local(int epoch) {
        Calendar c = new GregorianCalendar(TimeZone.getDefault());
        c.setTimeInMillis(1000L * epoch);
        return c;
    }

    /** The local day of epoch; 0 means now. */
    public static int getDepoch(int epoch) {
        Calendar c = local(epoch != 0 ? epoch : getEpochTime());
        Calendar u = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        u.clear();
        u.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return (int) (u.getTimeInMillis() / DAY_MS);
    }

    /** The epoch at which the local day begins; 0 means today. */
    public static int getDayBeginEpoch(int depoch) {
        Calendar u = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        u.setTimeInMillis(DAY_MS * (depoch != 0 ? depoch : getDepoch(0)));
        Calendar c = new GregorianCalendar(TimeZone.getDefault());
        c.clear();
        c.set(u.get(Calendar.YEAR), u.get(Calendar.MONTH), u.get(Calendar.DAY_OF_MONTH));
        return (int) (c.getTimeInMillis() / 1000);
    }

    /** The epoch at which the local month holding epoch begins. */
    public static int getMonthBegin(int epoch) {
        Calendar c = local(epoch);
        Calendar m = new GregorianCalendar(TimeZone.getDefault());
        m.clear();
        m.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
        return (int) (m.getTimeInMillis() / 1000);
    }

    /** Minutes since local midnight. */
    public static int getClock(int epoch) {
        Calendar c = local(epoch);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
}
