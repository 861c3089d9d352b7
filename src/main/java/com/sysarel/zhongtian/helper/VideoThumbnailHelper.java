package com.sysarel.zhongtian.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Takes the first frame of a video (a URL or a local path) and saves it as a JPEG in the cache
 * directory; returns that file's path, or "" when no frame could be read.
 */
public class VideoThumbnailHelper {

    /**
     * Returns the cached JPEG's absolute path, or "" when no frame comes back or any step throws.
     */
    public String getVideoThumbnail(Context context, String videoUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Anything starting with "http", https included, is read remotely through the headers
            // overload. Every other value is taken as a local path.
            if (videoUrl.startsWith("http")) {
                retriever.setDataSource(videoUrl, new HashMap<String, String>());
            } else {
                retriever.setDataSource(videoUrl);
            }
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) return "";
            // The name comes from the string's hash, so the same video always writes the same
            // cache file. For example, hash 255 gives "thumb_ff.jpg".
            File file = new File(context.getCacheDir(), "thumb_" + Integer.toHexString(videoUrl.hashCode()) + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // A failing release is swallowed so that the path or "" already chosen is still
            // returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
