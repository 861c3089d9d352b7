package com.sysarel.zhongtian.audio.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Records audio while pressed. Releasing ends the recording and reports the file and its length in
 * seconds; sliding the finger up out of the button before releasing cancels it.
 */
public class RecordAudioButton extends AppCompatButton {

    public interface OnRecordListener {
        void onRecordStart();

        void onRecordCancelStateChanged(boolean willCancel);

        void onRecordFinish(File audioFile, int duration);

        void onRecordCancel();
    }

    private OnRecordListener mListener;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;
    private boolean mWillCancel;
    private CharSequence mIdleText;

    public RecordAudioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                return true;
            case MotionEvent.ACTION_MOVE:
                boolean willCancel = event.getY() < -getHeight();
                if (mRecorder != null && willCancel != mWillCancel) {
                    mWillCancel = willCancel;
                    setText(willCancel ? "松开手指，取消录音" : "松开 结束");
                    if (mListener != null) mListener.onRecordCancelStateChanged(willCancel);
                }
                return true;
            case MotionEvent.ACTION_UP:
                stopRecord(!mWillCancel);
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopRecord(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startRecord() {
        Context context = getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            }
            return;
        }
        mFile = new File(context.getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show();
            return;
        }
        mStartTime = System.currentTimeMillis();
        mWillCancel = false;
        mIdleText = getText();
        setText("松开 结束");
        setPressed(true);
        if (mListener != null) mListener.onRecordStart();
    }

    private void stopRecord(boolean keep) {
        if (mRecorder == null) return;
        int duration = Math.round((System.currentTimeMillis() - mStartTime) / 1000f);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet
            keep = false;
        }
        mRecorder.release();
        mRecorder = null;
        setPressed(false);
        setText(mIdleText);
        if (keep && duration < 1) {
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            keep = false;
        }
        if (!keep) {
            mFile.delete();
            if (mListener != null) mListener.onRecordCancel();
        } else if (mListener != null) {
            mListener.onRecordFinish(mFile, duration);
        }
    }
}
