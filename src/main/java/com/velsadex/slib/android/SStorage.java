/*
 * Lets the user pick a document to create or open through the system picker, then streams bytes to
 * or from it through an EventHandler. createFile and openFile store the request in the static
 * sPending and start the picker. The host forwards its result to onActivityResult, which takes and
 * clears sPending and runs transfer. transfer calls onOpened, then the write or read loop, then
 * onClosed, or onError on failure.
 */
package com.velsadex.slib.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes or reads a document the user picks (ACTION_CREATE_DOCUMENT / ACTION_OPEN_DOCUMENT).
 * The host's onActivityResult hands the result to the static onActivityResult; the transfer then
 * runs on the calling thread.
 */
public class SStorage {
    private static final String TAG = "SStorage";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    private static final int REQUEST_CODE = 10901;

    // The request waiting for the picker's result.
    private static SStorage sPending;

    private Activity mHost;
    private EventHandler mHandler;
    private boolean mWrite;

    /**
     * Every callback has a default, so a handler overrides only what it needs. With the default
     * getWriteBytes, the created file stays empty.
     */
    public static abstract class EventHandler {
        /** Next chunk to write at position (bytes written so far); null ends the file. */
        protected byte[] getWriteBytes(int position) { return null; }
        /** Buffer each read goes into. */
        protected byte[] getReadBuffer() { return new byte[4096]; }
        /**
         * data is the same array on every call. Only its first size bytes are valid, and the next
         * read overwrites it.
         */
        protected void onReadBytes(byte[] data, int size) {}
        protected void onOpened(SStorage s, Uri uri) {}
        protected void onClosed(SStorage s) {}
        /**
         * uri is null when no app can handle the picker intent.
         */
        protected void onError(SStorage s, Uri uri) {}
    }

    public SStorage(Activity host) {
        mHost = host;
    }

    public void createFile(String mime, String name, EventHandler handler) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mime).putExtra(Intent.EXTRA_TITLE, name);
        pick(intent, handler, true);
    }

    public void openFile(String mime, EventHandler handler) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mime);
        pick(intent, handler, false);
    }

    /**
     * Only one pick is pending at a time; a later pick replaces the earlier one in sPending.
     */
    private void pick(Intent intent, EventHandler handler, boolean write) {
        mHandler = handler;
        mWrite = write;
        sPending = this;
        try {
            mHost.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            sPending = null;
            handler.onError(this, null);
        }
    }

    /** Handles the result of the pending pick; true when requestCode is SStorage's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with this request code is consumed, even a cancel.
        if (requestCode != REQUEST_CODE) return false;
        SStorage s = sPending;
        sPending = null;
        log("result " + resultCode);
        // A cancel, a missing uri or no pending request ends here without calling any handler
        // method.
        if (s != null && resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
            s.transfer(data.getData());
        return true;
    }

    private void transfer(Uri uri) {
        EventHandler h = mHandler;
        h.onOpened(this, uri);
        ContentResolver cr = mHost.getContentResolver();
        try {
            if (mWrite) {
                OutputStream out = cr.openOutputStream(uri);
                if (out == null) throw new IOException("no output stream");
                try {
                    // position is the sum of the lengths written so far. For example, chunks of
                    // 4096 and then 100 bytes are asked for at 0, 4096 and then 4196.
                    int position = 0;
                    byte[] bytes;
                    // An empty array writes nothing and asks again at the same position.
                    while ((bytes = h.getWriteBytes(position)) != null) {
                        out.write(bytes);
                        position += bytes.length;
                    }
                } finally {
                    out.close();
                }
            } else {
                InputStream in = cr.openInputStream(uri);
                if (in == null) throw new IOException("no input stream");
                try {
                    byte[] buf = h.getReadBuffer();
                    // A null buffer falls back to 4096 bytes.
                    if (buf == null) buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        // A read of zero bytes is not passed on.
                        if (n > 0) h.onReadBytes(buf, n);
                    }
                } finally {
                    in.close();
                }
            }
        } catch (IOException | SecurityException e) {
            // The finally has already closed the stream. An IOException from close lands here as
            // well.
            log("transfer failed: " + e.getMessage());
            h.onError(this, uri);
            return;
        }
        // Reached only when the whole transfer succeeded.
        h.onClosed(this);
    }

    /** The picker pauses the host, so a pending pick is kept here. */
    public void onPause() {
    }

    public void onDestroy() {
        // Clears the pending pick only if it belongs to this instance, so a result that arrives
        // afterward is dropped.
        if (sPending == this) sPending = null;
    }
}
