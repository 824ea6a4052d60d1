/*
 * Builds and posts one notification under a fixed id, so each send replaces the one before. On API
 * 26 and up, the sound and vibration choices go into a channel that is created on every send.
 * Below that, they go into the builder's defaults. A tap opens the given activity class in a new
 * task and dismisses the notification.
 */
package com.velsadex.slib.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

/** Posts the app's notification; a tap opens the given activity. */
public class SNotification {
    private static final String TAG = "SNotification";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    /**
     * Once a channel with this id exists, creating it again keeps the sound and vibration it was
     * first made with.
     */
    private static final String CHANNEL_ID = "slib_notification";
    private static final int NOTIFICATION_ID = 1;

    private Context mContext;
    private int mSmallIcon;
    private int mLargeIcon;
    private boolean mSound;
    private boolean mVibrate;

    public SNotification(Context context, int smallIcon, int largeIcon, boolean sound, boolean vibrate) {
        mContext = context.getApplicationContext();
        mSmallIcon = smallIcon;
        mLargeIcon = largeIcon;
        mSound = sound;
        mVibrate = vibrate;
    }

    @SuppressWarnings("deprecation")
    public void send(String title, String text, Class<?> activity) {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel is named after the app's label.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // A default-importance channel has sound unless it is cleared, so it is cleared only
            // when mSound is false.
            if (!mSound) channel.setSound(null, null);
            channel.enableVibration(mVibrate);
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
            builder.setDefaults((mSound ? Notification.DEFAULT_SOUND : 0) | (mVibrate ? Notification.DEFAULT_VIBRATE : 0));
        }
        // NEW_TASK is needed because mContext is the application context, not an Activity.
        Intent intent = new Intent(mContext, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the same activity
        // class and refreshes its extras.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(mSmallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), mLargeIcon))
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true);
        log("send " + title);
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
