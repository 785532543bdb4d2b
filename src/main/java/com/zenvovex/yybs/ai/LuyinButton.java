package com.zenvovex.yybs.ai;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.unit.AdHost;

import java.io.File;

/**
 * Records from the microphone while held down, into CustomApplication.getRecordPath(getFileName()),
 * and hands the path to the callback on release. RECORD_AUDIO is asked through the activity; a
 * press without it records nothing.
 */
public class LuyinButton extends Button {
    private AdHost activity;
    private FileResultCallback callback;
    private MediaRecorder recorder;
    private String path;

    public LuyinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(AdHost activity) {
        this.activity = activity;
    }

    public void setOnFinishedRecordListener(FileResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN && activity.checkRecordAudioPermission()) {
            startRecord();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stopRecord();
        }
        return super.onTouchEvent(event);
    }

    private void startRecord() {
        path = CustomApplication.getRecordPath(callback.getFileName());
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecord() {
        if (recorder == null)
            return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when the button is let go before any sound was taken; the file is no use.
            new File(path).delete();
            path = null;
        }
        recorder.release();
        recorder = null;
        if (path != null)
            callback.onResult(path);
    }
}
