/*
 * Base record carrying id, owner user id, a flag and creation and update times in epoch seconds,
 * with subclasses supplying the encode and decode format. Static helpers format epoch seconds as
 * date text and load an image file path into an ImageView through Glide. A process-wide flag
 * selects between loading the file and showing a permission placeholder.
 */
package com.velsadex.slib.platform;

import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.velsadex.slib.R;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class SRecord {
    private static final String TAG = "SRecord";
    private static final boolean DEBUG = false;

    private static void log(String msg) {if (DEBUG) Log.i(TAG, msg);}

    public int id;
    public int usrId;
    public String flag;
    public int createdAt;
    public int updatedAt;

    /**
     * A new record is stamped with the current epoch as its creation time; updatedAt 0 marks it as
     * never updated.
     */
    public SRecord() {
        id = 0;
        usrId = 0;
        flag = " ";
        createdAt = SDateTime.getEpochTime();
        updatedAt = 0;
    }

    /**
     * With a null source, fields keep Java defaults (0 and null), not the values the no-argument
     * constructor sets.
     */
    public SRecord(SRecord source) {
        if (source == null) return;
        id = source.id;
        usrId = source.usrId;
        flag = source.flag;
        createdAt = source.createdAt;
        updatedAt = source.updatedAt;
    }

    public abstract String encode();

    public abstract SRecord decode(String data);

    public static String getTodayString() {
        return getTimeString(SDateTime.getEpochTime(), "yyyy-MM-dd");
    }

    public static String getDepochString(int depoch) {
        return getTimeString(SDateTime.getDayBeginEpoch(depoch), "yyyy-MM-dd");
    }

    /**
     * Epoch seconds are widened to long before multiplying, since values such as 1,700,000,000
     * times 1000 exceed int. A non-positive epoch or empty pattern yields "".
     */
    public static String getTimeString(final int epoch, final String pattern) {
        String s = "";
        if (epoch <= 0 || pattern == null || pattern.isEmpty()) return s;

        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        final long ms = 1000L * epoch;

        try {
            s = sdf.format(new Date(ms));
        }
        catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        return s;
    }

    public static void showImage(final ImageView iv, final String picture) {
        showImage(iv, picture, 0, 0);
    }

    /**
     * picture is treated as a local file path. A missing file shows the lost-picture image centred
     * on bgResId, or on a default colour when bgResId is 0. A positive radiusDp centre-crops and
     * rounds corners, with the radius converted from dp to pixels.
     */
    public static void showImage(final ImageView iv, final String picture, int radiusDp, int bgResId) {
        if (iv == null || picture == null || picture.isEmpty()) return;
        if (sHasStoragePermission) {
            File f = new File(picture);
            if (!f.exists()) {
                if (bgResId == 0) iv.setBackgroundColor(ContextCompat.getColor(iv.getContext(),  R.color.colorPicLostBg));
                else iv.setBackgroundResource(bgResId);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                iv.setImageResource(R.drawable.img_pic_lost);
                return;
            }

            // A reused view may still carry the placeholder's centring and background.
            iv.setBackgroundResource(0);
            // Only the placeholder's CENTER is undone; any other scale type set by the caller is
            // kept.
            if (iv.getScaleType() == ImageView.ScaleType.CENTER) iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestOptions options = new RequestOptions();
            if (radiusDp > 0) {
                options = options.transforms(new CenterCrop(), new RoundedCorners(SScreen.dp2Px(radiusDp)));
            }
            try {
                Glide.with(iv.getContext())
                        .load(picture)
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(iv);
            }
            catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }
        else {
            if (bgResId == 0) iv.setBackgroundColor(ContextCompat.getColor(iv.getContext(),  R.color.colorPicPermissionBg));
            else iv.setBackgroundResource(bgResId);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setImageResource(R.drawable.img_pic_permission);
        }
    }

    /**
     * Shared by every caller in the process and true until setHasStoragePermission changes it.
     */
    private static boolean sHasStoragePermission = true;
    public static void setHasStoragePermission(boolean hasPermission) {
        sHasStoragePermission = hasPermission;
    }
}
