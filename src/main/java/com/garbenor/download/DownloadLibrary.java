package com.garbenor.download;

import android.app.Activity;

import com.garbenor.download.service.ApkDownLoadListener;

/**
 * Holds the settings shared by the download utilities: the listener told of a finished apk, the
 * notification icon and the activity a notification opens.
 */
public class DownloadLibrary {
    private static ApkDownLoadListener apkDownLoadListener;
    private static int ic_launcher = android.R.drawable.stat_sys_download;
    private static Class<? extends Activity> entranceActivity;

    public static void setApkDownLoadListener(ApkDownLoadListener listener) {
        apkDownLoadListener = listener;
    }

    public static ApkDownLoadListener getApkDownLoadListener() {
        return apkDownLoadListener;
    }

    public static int getIc_launcher() {
        return ic_launcher;
    }

    public static Class<? extends Activity> getEntranceActivity() {
        return entranceActivity;
    }
}
