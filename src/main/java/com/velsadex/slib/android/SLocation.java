/*
 * Finds the device's place once and turns it into a short text. start checks location permission
 * and takes a last known fix from GPS or network if one exists; otherwise it listens for updates
 * with a timeout. The first fix is reverse geocoded and its first address is kept. Every change of
 * state goes through setState, which tells the caller's EventHandler, and getLocInfo reads the
 * kept state and address. Listener callbacks and the timeout both run on the main looper.
 */
package com.velsadex.slib.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/** One-shot lookup of the current place (LocationManager, then Geocoder's first address). */
public class SLocation {
    private static final String TAG = "SLocation";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    /**
     * A lookup goes from IDLE to LOOKING and ends in FOUND or FAILED. From a cached fix, start
     * reaches FOUND or FAILED before it returns.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOOKING = 1;
    public static final int STATE_FOUND = 2;
    public static final int STATE_FAILED = 3;

    /**
     * A nonzero code only comes with STATE_FAILED. Every other state carries ERR_NONE.
     */
    public static final int ERR_NONE = 0;
    public static final int ERR_NO_PERMISSION = 1;
    public static final int ERR_NO_PROVIDER = 2;
    public static final int ERR_NO_ADDRESS = 3;
    public static final int ERR_TIMEOUT = 4;

    private static final int DEFAULT_TIMEOUT_MS = 30 * 1000;

    public interface EventHandler {
        void onStateChanged(int state, int errorCode);
    }

    private Context mContext;
    /**
     * Set only when constructed from an Activity, which is needed to ask for permission.
     */
    private Activity mHost;
    private LocationManager mLm;
    // Kept so a Robolectric test can give it addresses through its shadow.
    private Geocoder mGeocoder;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private EventHandler mEventHandler;
    private int mState = STATE_IDLE;
    private int mErr = ERR_NONE;
    private Address mAddress;

    /**
     * Fixes that arrive after the lookup has ended are ignored. found removes the listener from
     * every provider.
     */
    private LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mState == STATE_LOOKING) found(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Acts only while still looking. A fix that arrives first cancels this through removeUpdates.
     */
    private Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            if (mState == STATE_LOOKING) {
                removeUpdates();
                setState(STATE_FAILED, ERR_TIMEOUT);
            }
        }
    };

    public SLocation(Context context) {
        mContext = context.getApplicationContext();
        // mContext holds the application context, so the Activity is kept separately.
        if (context instanceof Activity) mHost = (Activity) context;
        mLm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mGeocoder = new Geocoder(mContext);
    }

    /** Starts a lookup; timeoutMs <= 0 means the default of 30 s. */
    public void start(EventHandler handler, int timeoutMs) {
        // Drops any earlier lookup first, so at most one set of updates and one timeout are live.
        stop();
        mEventHandler = handler;
        boolean fine = granted(Manifest.permission.ACCESS_FINE_LOCATION);
        // Coarse permission alone is enough; it limits the search to the network provider.
        if (!fine && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Asks the user on the screen that looks; a later start looks again
            if (mHost != null && Build.VERSION.SDK_INT >= 23)
                mHost.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 30003);
            setState(STATE_FAILED, ERR_NO_PERMISSION);
            return;
        }
        // GPS is tried first, then network. With only coarse permission, GPS is skipped.
        String[] providers = fine
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        // LOOKING is set before any provider is asked, so a cached fix found in the loop moves
        // straight on to FOUND or FAILED.
        setState(STATE_LOOKING, ERR_NONE);
        boolean requested = false;
        try {
            for (String p : providers) {
                // Disabled providers are skipped. When mLm is null all of them are skipped, and
                // the lookup fails with ERR_NO_PROVIDER.
                if (mLm == null || !mLm.isProviderEnabled(p)) continue;
                Location last = mLm.getLastKnownLocation(p);
                // A cached fix ends the lookup at once, even if an earlier provider already had
                // updates requested; found removes those updates.
                if (last != null) {
                    found(last);
                    return;
                }
                // With zero minimum time and distance, the first fix from either provider wins.
                mLm.requestLocationUpdates(p, 0, 0, mListener, Looper.getMainLooper());
                requested = true;
            }
        } catch (SecurityException e) {
            // Any updates already requested before the exception are removed.
            removeUpdates();
            setState(STATE_FAILED, ERR_NO_PERMISSION);
            return;
        }
        if (!requested) {
            setState(STATE_FAILED, ERR_NO_PROVIDER);
            return;
        }
        // Example: a timeoutMs of 0 or -5 waits 30000 ms, while 10000 waits 10000 ms.
        mHandler.postDelayed(mTimeout, timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS);
    }

    /** Ends any lookup and forgets the place, without reporting. */
    public void stop() {
        removeUpdates();
        mState = STATE_IDLE;
        mErr = ERR_NONE;
        mAddress = null;
    }

    public int getState() {
        return mState;
    }

    /** format with {T} (town) and {F} (feature) filled in when found, else a status word. */
    public String getLocInfo(String format) {
        switch (mState) {
            case STATE_LOOKING:
                return "Locating\u2026";
            case STATE_FOUND:
                // Town falls back from locality to sub-admin area to admin area. Feature falls
                // back from feature name to street to the first address line, which is null when
                // the address has no lines (max index -1).
                String town = first(mAddress.getLocality(), mAddress.getSubAdminArea(), mAddress.getAdminArea());
                String line = mAddress.getMaxAddressLineIndex() >= 0 ? mAddress.getAddressLine(0) : null;
                String feature = first(mAddress.getFeatureName(), mAddress.getThoroughfare(), line);
                // Example: "{F}, {T}" with feature "Main St" and town "Springfield" gives "Main
                // St, Springfield". With an empty town it gives "Main St,", because trim removes
                // only whitespace.
                return format.replace("{T}", town).replace("{F}", feature).trim();
            case STATE_FAILED:
                // Every failure except a missing permission shows the same text.
                return mErr == ERR_NO_PERMISSION ? "No location permission" : "Location unavailable";
            default:
                return "";
        }
    }

    /**
     * Empty strings count as missing for a and b. c is returned as it is unless null, so the
     * result is never null.
     */
    private static String first(String a, String b, String c) {
        if (a != null && !a.isEmpty()) return a;
        if (b != null && !b.isEmpty()) return b;
        return c != null ? c : "";
    }

    /**
     * Checks against this process's pid and uid, so no Activity is needed.
     */
    private boolean granted(String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs on the caller's thread for a cached fix and on the main looper for a live one.
     * getFromLocation may block on a network lookup.
     */
    private void found(Location location) {
        removeUpdates();
        List<Address> list = null;
        try {
            list = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            // A Geocoder failure or out-of-range coordinates end in ERR_NO_ADDRESS, just like an
            // empty result.
            log("geocoder: " + e.getMessage());
        }
        if (list != null && !list.isEmpty()) {
            mAddress = list.get(0);
            setState(STATE_FOUND, ERR_NONE);
        } else {
            setState(STATE_FAILED, ERR_NO_ADDRESS);
        }
    }

    private void removeUpdates() {
        mHandler.removeCallbacks(mTimeout);
        if (mLm != null) mLm.removeUpdates(mListener);
    }

    /**
     * State is stored before the handler runs, so getState and getLocInfo called inside
     * onStateChanged see the new values.
     */
    private void setState(int state, int err) {
        log("state " + state + ", err " + err);
        mState = state;
        mErr = err;
        if (mEventHandler != null) mEventHandler.onStateChanged(state, err);
    }
}
