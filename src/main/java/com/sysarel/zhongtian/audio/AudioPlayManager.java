package com.sysarel.zhongtian.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one audio uri at a time. Starting a new one stops the current one; starting the uri that is
 * already playing only stops it, so the same call toggles playback.
 */
public class AudioPlayManager {

    private static final AudioPlayManager INSTANCE = new AudioPlayManager();

    private MediaPlayer mPlayer;
    private Uri mPlayingUri;
    private IAudioPlayListener mListener;

    public static AudioPlayManager getInstance() {
        return INSTANCE;
    }

    public void startPlay(Context context, final Uri uri, final IAudioPlayListener listener) {
        boolean samePlaying = mPlayer != null && uri.equals(mPlayingUri);
        stopPlay();
        if (samePlaying) return;
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        mPlayingUri = uri;
        mListener = listener;
        player.setOnPreparedListener(mp -> {
            mp.start();
            if (listener != null) listener.onStart(uri);
        });
        player.setOnCompletionListener(mp -> {
            release();
            if (listener != null) listener.onComplete(uri);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            stopPlay();
            return true;
        });
        try {
            player.setDataSource(context.getApplicationContext(), uri);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlay();
        }
    }

    private void stopPlay() {
        if (mPlayer == null) return;
        Uri uri = mPlayingUri;
        IAudioPlayListener listener = mListener;
        try {
            mPlayer.stop();
        } catch (IllegalStateException ignored) {
        }
        release();
        if (listener != null) listener.onStop(uri);
    }

    private void release() {
        if (mPlayer != null) mPlayer.release();
        mPlayer = null;
        mPlayingUri = null;
        mListener = null;
    }
}
