/*
 * Keeps one shared MediaRecorder and a Status that each call checks before touching it.
 * createDefaultAudio builds the recorder and its output path. startRecord prepares and starts the
 * recorder, or resumes it after pauseRecord. stopRecord stops and releases the recorder. The file
 * path survives stopRecord for later playback or upload; only release clears it.
 */
package com.tt.love_agriculture.yxanv2.kecheng.luyin.luyinv2;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 录音（MediaRecorder，AAC）到外部存储 luyin 目录下的文件。状态：STATUS_NO_READY 空闲（停止后也回到它，
 * 文件名保留到 release），createDefaultAudio 后 STATUS_READY，录音中 STATUS_START，暂停 STATUS_PAUSE。
 * 状态不对时抛 IllegalStateException。
 */
public class AudioRecorder {

    public enum Status {
        STATUS_NO_READY, STATUS_READY, STATUS_START, STATUS_PAUSE
    }

    /**
     * Lazily created single instance; all callers share its recorder and status.
     */
    private static AudioRecorder audioRecorder;

    private MediaRecorder mediaRecorder;
    private Status status = Status.STATUS_NO_READY;
    private String spfilename;

    private AudioRecorder() {
    }

    public static synchronized AudioRecorder getInstance() {
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder();
        }
        return audioRecorder;
    }

    /**
     * 准备一个新的录音文件 luyin/fileName.m4a。
     */
    public void createDefaultAudio(String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "luyin");
        // An already existing folder is fine here, since the result of mkdirs is not checked.
        dir.mkdirs();
        // Example: fileName lesson1 gives a path ending in luyin/lesson1.m4a, matching the MPEG_4
        // container set below.
        spfilename = new File(dir, fileName + ".m4a").getAbsolutePath();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder needs the source, then the format, then the encoder and output file, all
        // before prepare.
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(spfilename);
        status = Status.STATUS_READY;
    }

    /**
     * 开始录音，暂停中则继续。
     */
    public void startRecord(MediaRecorder.OnInfoListener listener) {
        if (status == Status.STATUS_PAUSE) {
            mediaRecorder.resume();
        } else if (status == Status.STATUS_READY) {
            // The info listener is attached only on a fresh start; a resume keeps the one given
            // first.
            mediaRecorder.setOnInfoListener(listener);
            try {
                mediaRecorder.prepare();
            } catch (IOException e) {
                // The IOException becomes an IllegalStateException, status stays STATUS_READY, and
                // the recorder is not released here.
                throw new IllegalStateException("录音准备失败");
            }
            mediaRecorder.start();
        } else {
            throw new IllegalStateException("录音未准备好");
        }
        // Both resume and fresh start end here; every other state has already thrown.
        status = Status.STATUS_START;
    }

    public void pauseRecord() {
        if (status != Status.STATUS_START) {
            throw new IllegalStateException("没有在录音");
        }
        mediaRecorder.pause();
        status = Status.STATUS_PAUSE;
    }

    /**
     * 停止录音；文件名保留，供播放和上传。
     */
    public void stopRecord() {
        if (status != Status.STATUS_START && status != Status.STATUS_PAUSE) {
            throw new IllegalStateException("录音尚未开始");
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就停止时还没有录到数据，文件无效，删掉
            new File(spfilename).delete();
        } finally {
            // The finally block releases the recorder and returns to STATUS_NO_READY whether stop
            // succeeded or not, so createDefaultAudio must run again before the next recording.
            mediaRecorder.release();
            mediaRecorder = null;
            status = Status.STATUS_NO_READY;
        }
    }

    /**
     * 释放录音器，回到空闲，忘掉文件名。
     */
    public void release() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        status = Status.STATUS_NO_READY;
        // From here on getSpfilename returns null.
        spfilename = null;
    }

    public Status getStatus() {
        return status;
    }

    public String getSpfilename() {
        return spfilename;
    }
}
