/*
 * Opens the system share chooser for plain text or for a PNG of a view. shareViewAsImage renders
 * the view into a bitmap, laying it out first if it has no size yet. It then writes share.png to a
 * cache directory and shares it as a file uri.
 */
package com.velsadex.slib.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shares text, or a view drawn as a PNG, through the system chooser. */
public class SShare {
    private static final String TAG = "SShare";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    private Context mContext;

    public SShare(Context context) {
        mContext = context;
    }

    public void share(String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        // Starting an activity from a non-Activity context needs NEW_TASK.
        if (!(mContext instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(chooser);
    }

    /** Draws view into a PNG in the app's cache and shares it; recycle frees the bitmap after. */
    public static void shareViewAsImage(Activity host, String title, View view, boolean recycle) {
        int w = view.getWidth();
        int h = view.getHeight();
        // A view that has not been laid out is measured at full screen width with free height,
        // then laid out at that size.
        if (w <= 0 || h <= 0) {
            int sw = host.getResources().getDisplayMetrics().widthPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(sw, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            w = view.getMeasuredWidth();
            // The height is at least 1 px, since createBitmap rejects a zero height.
            h = Math.max(1, view.getMeasuredHeight());
            view.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The external cache is used first, and the internal cache when external storage is
        // unavailable.
        File dir = host.getExternalCacheDir();
        if (dir == null) dir = host.getCacheDir();
        // The name is fixed, so each share overwrites the previous image.
        File file = new File(dir, "share.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write shares nothing. The finally below still recycles the bitmap on both
            // paths.
            log("write failed: " + e.getMessage());
            return;
        } finally {
            if (recycle) bitmap.recycle();
        }
        // A file:// uri in an intent is refused by the default VM policy from API 24 on.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        host.startActivity(Intent.createChooser(intent, title));
    }
}
