/*
 * Shows a recording's name and formatted length and plays its path or URL through a MediaPlayer,
 * which is prepared asynchronously as soon as the dialog is built. One button pauses and resumes
 * once the player is prepared, or starts a new player when none exists. prepared covers the gap
 * between prepareAsync and onPrepared.
 */
package com.tt.love_agriculture.yxanv2.kecheng.luyin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.TimeUtil;

import java.io.IOException;

/**
 * 播放一段录音（本地文件或服务器地址）：打开即用 MediaPlayer 播放，按钮暂停 / 继续，关闭时释放。
 */
public class PlaybackDialogFragment extends DialogFragment {

    /**
     * Bundle key used by newInstance to store the item; onCreateDialog reads it back, so the item
     * survives fragment recreation.
     */
    private static final String ARG_ITEM = "recording_item";

    private RecordingItem item;
    private MediaPlayer mediaPlayer;
    private TextView playBtn;
    /**
     * False for each new player until onPrepared runs; pause or start on a player still preparing
     * must not happen.
     */
    private boolean prepared;

    public static PlaybackDialogFragment newInstance(RecordingItem item) {
        PlaybackDialogFragment fragment = new PlaybackDialogFragment();
        Bundle b = new Bundle();
        b.putSerializable(ARG_ITEM, item);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        item = (RecordingItem) getArguments().getSerializable(ARG_ITEM);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_media_playback, null);
        TextView nameTv = (TextView) view.findViewById(R.id.file_name_text_view);
        nameTv.setText(item.getName());
        TextView lengthTv = (TextView) view.findViewById(R.id.file_length_text_view);
        // The int length is widened to long for TimeUtil.getFormatHMS.
        lengthTv.setText(TimeUtil.getFormatHMS((long) item.getLength()));
        playBtn = (TextView) view.findViewById(R.id.play_btn);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null player means the last one was released after a failed start or a
                // dismissal, so a click starts over.
                if (mediaPlayer == null) {
                    startPlaying();
                } else if (!prepared) {
                    return;
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playBtn.setText("继续");
                } else {
                    mediaPlayer.start();
                    playBtn.setText("暂停");
                }
            }
        });
        // Playback begins as soon as the dialog is created, without waiting for a click.
        startPlaying();
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    private void startPlaying() {
        mediaPlayer = new MediaPlayer();
        // Reset for the new player, so clicks cannot reach it before it is ready.
        prepared = false;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The actual start happens here because prepareAsync returns before preparing has
                // finished.
                prepared = true;
                mp.start();
                playBtn.setText("暂停");
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After completion the player stays non-null and prepared, so the next click takes
                // the start branch and plays again from the beginning.
                playBtn.setText("播放");
            }
        });
        try {
            mediaPlayer.setDataSource(item.getFilePath());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // After a failed setDataSource or prepareAsync the player is released and nulled, so
            // the next click tries again from scratch.
            stopPlaying();
            Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playBtn.setText("播放");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Releasing before the superclass handling stops the sound as soon as the dialog closes.
        stopPlaying();
        super.onDismiss(dialog);
    }
}
