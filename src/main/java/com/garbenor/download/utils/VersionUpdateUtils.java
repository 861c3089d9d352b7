package com.garbenor.download.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garbenor.download.DownloadLibrary;
import com.garbenor.download.service.ApkDownLoadListener;
import com.garbenor.download.utils.notification.MessageNoticeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an apk on a background thread into the app's external files (or cache) dir, shows the
 * progress, and hands the local path to DownloadLibrary's ApkDownLoadListener on the main thread.
 */
public class VersionUpdateUtils {
    private static final int NOTICE_ID = 0x5A01;

    private final Activity activity;
    private final boolean showNotification;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog dialog;

    /**
     * @param showNotification also show the progress in the notification bar
     * @param fileName         name of the saved file; null takes it from the url
     */
    public VersionUpdateUtils(Activity activity, boolean showNotification, String fileName) {
        this.activity = activity;
        this.showNotification = showNotification;
        this.fileName = fileName;
    }

    /** Downloads while a progress dialog the user cannot dismiss is shown. */
    public void updateVersionDialog(String url) {
        dialog = new ProgressDialog(activity);
        dialog.setTitle("正在下载");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
        download(url);
    }

    /** Downloads in the background. */
    public void updateVersion(String url) {
        download(url);
    }

    private void download(final String url) {
        final Context context = activity.getApplicationContext();
        new Thread(() -> {
            try {
                File file = new File(saveDir(context), apkName(url));
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try {
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    long total = conn.getContentLength();
                    long done = 0;
                    int shown = -1;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != shown) {
                                shown = percent;
                                mainHandler.post(() -> onProgress(context, percent));
                            }
                        }
                    }
                } finally {
                    conn.disconnect();
                }
                mainHandler.post(() -> onFinished(context, file.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
                mainHandler.post(() -> onFinished(context, null));
            }
        }).start();
    }

    private void onProgress(Context context, int percent) {
        if (dialog != null) {
            dialog.setProgress(percent);
        }
        if (showNotification) {
            MessageNoticeManager.getInstance().makeNotification(context, "版本更新",
                    "已下载 " + percent + "%", "正在下载新版本", NOTICE_ID);
        }
    }

    private void onFinished(Context context, String path) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (showNotification) {
            MessageNoticeManager.getInstance().makeNotification(context, "版本更新",
                    path == null ? "下载失败" : "下载完成", "版本更新", NOTICE_ID);
        }
        ApkDownLoadListener listener = DownloadLibrary.getApkDownLoadListener();
        if (path == null) {
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
        } else if (listener != null) {
            listener.downLoadSuccess(path);
        }
    }

    private static File saveDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getCacheDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        return dir;
    }

    private String apkName(String url) {
        if (fileName != null && !fileName.isEmpty()) {
            return fileName;
        }
        String last = Uri.parse(url).getLastPathSegment();
        return last != null && last.endsWith(".apk") ? last : "update.apk";
    }
}
