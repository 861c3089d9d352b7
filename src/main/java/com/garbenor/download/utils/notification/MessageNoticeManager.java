/*
 * A shared singleton that builds and posts notifications on the channel from
 * AVChatNotificationChannelCompat26, and can also vibrate and play the default notification sound.
 * makeNotification builds through the title/body createNotice, which picks the entrance activity
 * and passes it to the Intent overload. Each createNotice overload stores a NotificationManager in
 * the manager field and makes sure the channel exists, so notify needs some createNotice call to
 * have run first. The MediaPlayer field mp is shared by play and stopRing.
 */
package com.garbenor.download.utils.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.garbenor.download.DownloadLibrary;

/**
 * 消息推送通知类
 */
public class MessageNoticeManager {
    /**
     * Holds the single instance, created on the first getInstance call.
     */
    private static MessageNoticeManager messageNoticeManager = null;
    private MediaPlayer mp;
    private NotificationManager manager;



    private MessageNoticeManager() {

    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops a second
     * instance when two threads pass the outer check together.
     */
    public static MessageNoticeManager getInstance() {
        if (messageNoticeManager == null) {
            synchronized (MessageNoticeManager.class) {
                if (messageNoticeManager == null) {
                    messageNoticeManager = new MessageNoticeManager();
                }
            }
        }
        return messageNoticeManager;
    }

    //震动的模式，立即开启0.5s，停止0.5s，再开启0.5s
    private long[] pattern = {0, 500, 500, 500};


    public void makeNotification(Context context, String title, String body, String ticker, int id) {

        Notification notification = createNotice(context,
                title,
                body,
                ticker);

        // From API 26 the channel controls sound and vibration, and it is built with both off.
        // Below API 26 they are cleared on the notification itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //只处理SDK < 26
            notification.vibrate = null;
            notification.sound = null;
        }

        notify(id, notification);
    }

    /**
     * manager is set only by createNotice, so calling notify before any notice has been built uses
     * a null manager, and cancel then does nothing.
     */
    public void notify(int id, Notification notification) {
        manager.notify(id, notification);
    }

    public void cancel(int id) {
        // manager stays null until a createNotice overload has run.
        if (manager != null) {
            manager.cancel(id);
        }
    }

    private void play(Context context) {
        //震动
        Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of -1 plays the pattern once without looping.
        mVibrator.vibrate(pattern, -1); //震动



        // Each call replaces mp with a newly created player for the default notification sound.
        mp = MediaPlayer.create(context, getSystemDefultRingtoneUri(context)); //指定播放系统铃声
        try {
            if(mp.isPlaying()){
                mp.stop();
                mp.release();
                mp = MediaPlayer.create(context, getSystemDefultRingtoneUri(context)); //指定播放系统铃声
            }
            mp.setVolume(1, 1); //设置左右音量
            mp.setLooping(false); //不循环播放
            mp.start();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param context         上下文
     * @param contentView 自定义通知视图
     * @return 构建好了的 Notification
     */
    public Notification createNotice(Context context, RemoteViews contentView) {
        // This overload sets no content intent and no ticker, only the custom view.
        manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Makes sure the channel exists before the builder uses its id. Below API 26 both calls
        // yield null and no channel is used.
        AVChatNotificationChannelCompat26.createNIMMessageNotificationChannel(context, manager);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AVChatNotificationChannelCompat26.getNIMChannelId(context));
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSmallIcon(DownloadLibrary.getIc_launcher())
                .setCustomContentView(contentView)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        ;

        return builder.build();
    }

    /**
     * 创建一个点击跳转到入口页面的通知
     *
     * @param context   传入上下文
     * @param title     标题
     * @param body      内容
     * @param tickerStr 滚动的文字
     * @return 通知
     */
    public Notification createNotice(Context context, String title, String body, String tickerStr) {
        // With no entrance activity set, the Intent has no target component.
        Class<? extends Activity> entranceActivity = DownloadLibrary.getEntranceActivity();
        Intent intent = new Intent();
        if (entranceActivity != null) {
            intent.setClass(context, entranceActivity);
        }
        return createNotice(context, title, body, tickerStr, intent);
    }

    /**
     * 创建一个点击跳转的通知
     *
     * @param context   传入上下文
     * @param title     标题
     * @param body      内容
     * @param tickerStr 滚动的文字
     * @param intent    点击后启动的Intent
     * @return 通知
     */
    public Notification createNotice(Context context, String title, String body, String tickerStr, Intent intent) {
        // Each call replaces the stored manager that notify and cancel use.
        manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        AVChatNotificationChannelCompat26.createNIMMessageNotificationChannel(context, manager);

        // Request code 1 is shared by every notice, and FLAG_UPDATE_CURRENT updates the earlier
        // PendingIntent, so older notices open the newest intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AVChatNotificationChannelCompat26.getNIMChannelId(context));
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setTicker(tickerStr)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setSmallIcon(DownloadLibrary.getIc_launcher())
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent);

        return builder.build();
    }

    /**
     * 停止铃声
     */
    public void stopRing() {
        // Only a player that is currently playing is stopped and released.
        if(mp!=null && mp.isPlaying()){
            mp.stop();
            mp.release();
        }
    }


    /**
     * 获取通知的铃声Uri
     */
    private Uri getSystemDefultRingtoneUri(Context context) {
        //获取系统默认通知铃声的Uri
        return RingtoneManager.getActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_NOTIFICATION);
    }

}
