/*
 * Creates and hands out one Android notification channel, but only when both the device and the
 * app's target SDK are at API 26 or higher. getNIMChannelId returns the channel id, or null below
 * that level. createNIMMessageNotificationChannel looks the channel up by that id and registers
 * one from buildNIMMessageChannel only when none exists, so repeated calls reuse it. Both public
 * methods rely on isBuildAndTargetO as their gate.
 */
package com.garbenor.download.utils.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * NotificationChannel help class
 */
public class AVChatNotificationChannelCompat26 {

    // notification channel id
    private static String NIM_CHANNEL_ID = "download_tip_channel_001";

    // notification channel name
    private static final String NIM_CHANNEL_NAME = "download tip channel";
    // notification channel desc
    private static final String NIM_CHANNEL_DESC = "download tip notification";

    public static String getNIMChannelId(Context context) {
        Log.e("NIM_CHANNEL_ID", NIM_CHANNEL_ID);
        // Returns null when either the device or the app's target is below API 26, so callers get
        // no channel id there.
        return isBuildAndTargetO(context) ? NIM_CHANNEL_ID : null;
    }

    public static NotificationChannel createNIMMessageNotificationChannel(Context context,
                                                                          NotificationManager notificationManager) {
        if (!isBuildAndTargetO(context)) {
            return null;
        }

        // A null manager from the caller falls back to the system notification service.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (notificationManager != null) {
            NotificationChannel channel = notificationManager.getNotificationChannel(NIM_CHANNEL_ID);
            // Registers only when the lookup finds nothing, so an existing channel is returned as
            // the system stores it and these settings are not applied to it again.
            if (channel == null) {
                channel = buildNIMMessageChannel();
                notificationManager.createNotificationChannel(channel);
            }

            return channel;
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel buildNIMMessageChannel() {
        NotificationChannel channel = new NotificationChannel(NIM_CHANNEL_ID, NIM_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(NIM_CHANNEL_DESC);
        channel.enableVibration(false);
        // A null sound Uri makes the channel silent, matching the vibration being turned off
        // above.
        channel.setSound(null, null);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setBypassDnd(true);

        return channel;
    }

    private static boolean isBuildAndTargetO(Context context) {
        // Both checks must pass: the device must have the channel API, and the app must target API
        // 26 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O;
    }
}
