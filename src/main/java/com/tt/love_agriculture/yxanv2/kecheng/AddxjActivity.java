/*
 * Records one audio section with the shared AudioRecorder and returns it to the caller, showing a
 * running timer and allowing pause, resume, re-recording and playback. The record button toggles
 * between starting a fresh file and stopping. The pause button appears only while recording, and
 * the play button only after a stop. Done checks for a title, a recorded file and a stopped
 * recorder, reads the file's duration with MediaPlayer, and hands the title, path, duration and a
 * timestamp back with result code 2.
 */
package com.tt.love_agriculture.yxanv2.kecheng;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.TimeUtil;
import com.tt.love_agriculture.yxanv2.kecheng.luyin.PlaybackDialogFragment;
import com.tt.love_agriculture.yxanv2.kecheng.luyin.RecordingItem;
import com.tt.love_agriculture.yxanv2.kecheng.luyin.luyinv2.AudioRecorder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddxjActivity extends AppCompatActivity {

    private TextView record_sound, play_pause, play_sound;
    private TextView titleTv, timerText, yinpin_state;
    private TextView txt_right;
    private LinearLayout txt_linear, timerText_linear;
    private EditText txt_name;
    private RelativeLayout backBtn;
    /**
     * Obtained through getInstance, so its status and file name may carry over from earlier use;
     * onDestroy releases it.
     */
    AudioRecorder audioRecorder;


    private Handler mhandle = new Handler();
    /**
     * While this is true, timeRunable stops rescheduling itself; every pause, every stop and
     * onPause set it.
     */
    private boolean isPause = false;
    /**
     * Elapsed recording time in milliseconds, advanced by 1000 on each tick of timeRunable;
     * onCreate and each new recording reset it to 0.
     */
    private long currentSecond = 7080000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_list_item_layout);

        // Keeps the display from sleeping while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        audioRecorder = AudioRecorder.getInstance();
        currentSecond = 0;
        initView();
    }

    private void initView() {
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("添加音频小节");

        txt_linear = (LinearLayout) findViewById(R.id.txt_linear);
        txt_linear.setVisibility(View.VISIBLE);
        txt_right = (TextView) findViewById(R.id.txt_right);
        txt_right.setText("完成");

        txt_name = (EditText) findViewById(R.id.txt_name);
        timerText = (TextView) findViewById(R.id.timerText);
        yinpin_state = (TextView) findViewById(R.id.yinpin_state);

        timerText_linear = (LinearLayout) findViewById(R.id.timerText_linear);

        txt_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A title, a recorder file name and a recorder in STATUS_NO_READY are all
                // required; the last means an active or paused recording must be stopped first.
                if (TextUtils.isEmpty(txt_name.getText().toString())) {
                    Toast.makeText(AddxjActivity.this, "请输入标题", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(audioRecorder.getSpfilename())) {
                    Toast.makeText(AddxjActivity.this, "请添加音频", Toast.LENGTH_SHORT).show();
                } else if (audioRecorder.getStatus() != AudioRecorder.Status.STATUS_NO_READY) {
                    Toast.makeText(AddxjActivity.this, "请先停止录音", Toast.LENGTH_SHORT).show();
                } else {

                    // The player is prepared only to read the file's length; getDuration gives
                    // milliseconds, which are sent as the string elpased.
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(audioRecorder.getSpfilename());
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("title", txt_name.getText().toString());
                    intent.putExtra("audio_path", audioRecorder.getSpfilename());
                    intent.putExtra("elpased", "" + mediaPlayer.getDuration());
                    mediaPlayer.release();
                    Date d = new Date();
                    // The timestamp uses a 24-hour pattern, and AddKechengActivity sends it back
                    // as createtime.
                    intent.putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d));
                    setResult(2, intent);
                    finish();
                }
            }
        });


        record_sound = (TextView) findViewById(R.id.record_sound);
        play_pause = (TextView) findViewById(R.id.play_pause);
        play_pause.setVisibility(View.GONE);
        play_sound = (TextView) findViewById(R.id.play_sound);
        play_sound.setVisibility(View.GONE);

        record_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // STATUS_NO_READY is treated as idle, so the tap starts a new file; any other
                    // status is treated as recording or paused, and the tap stops it.
                    if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_NO_READY) {
                        // The file name is built from the current time, so each start yields a new
                        // name.
                        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                        audioRecorder.createDefaultAudio(fileName);
                        audioRecorder.startRecord(null);
                        currentSecond = 0;
                        isPause = false;
                        // Runs the first tick at once, so the display shows 1000 ms immediately
                        // and then advances every second.
                        timeRunable.run();

                        timerText_linear.setVisibility(View.VISIBLE);
                        record_sound.setText("停止录音");
                        yinpin_state.setText("录音中......");
                        play_pause.setVisibility(View.VISIBLE);
                        play_sound.setVisibility(View.GONE);


                    } else {
                        // Setting isPause first makes the already-pending tick the last one.
                        isPause = true;
                        System.out.println("#######################11" + audioRecorder.getSpfilename());

                        currentSecond = 0;
                        timerText_linear.setVisibility(View.GONE);
                        audioRecorder.stopRecord();

                        record_sound.setText("重新录音");

                        play_pause.setText("暂停录音");
                        yinpin_state.setText("");

                        play_pause.setVisibility(View.GONE);
                        // After a stop, playback is offered and the pause control is hidden; the
                        // next record tap starts over with a new file.
                        play_sound.setVisibility(View.VISIBLE);
                    }
                } catch (IllegalStateException e) {
                    // Recorder state errors are shown as a toast with the exception's message
                    // instead of escaping the click handler.
                    Toast.makeText(AddxjActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Any status other than STATUS_START is treated as paused, and recording
                    // resumes by calling startRecord(null) again on the same recorder.
                    if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                        audioRecorder.pauseRecord();
                        play_pause.setText("继续录音");
                        isPause = true;
                        yinpin_state.setText("暂停中......");
                    } else {
                        audioRecorder.startRecord(null);
                        play_pause.setText("暂停录音");
                        yinpin_state.setText("录音中......");
                        isPause = false;
                        // Restarts the tick chain that ended when isPause was set.
                        mhandle.removeCallbacks(timeRunable);
                        timeRunable.run();
                    }

                } catch (IllegalStateException e) {
                    Toast.makeText(AddxjActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        play_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a RecordingItem from the current file path and its MediaPlayer-measured
                // length in milliseconds, then shows it in PlaybackDialogFragment.
                RecordingItem recordingItem = new RecordingItem();
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(audioRecorder.getSpfilename());
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                System.out.println("#######################22" + audioRecorder.getSpfilename());
                recordingItem.setFilePath(audioRecorder.getSpfilename());
                recordingItem.setLength(mediaPlayer.getDuration());
                mediaPlayer.release();
                PlaybackDialogFragment fragmentPlay = PlaybackDialogFragment.newInstance(recordingItem);
                fragmentPlay.show(getSupportFragmentManager(), PlaybackDialogFragment.class.getSimpleName());
            }
        });


    }

    /**
     * Adds one second to currentSecond, shows it through TimeUtil.getFormatHMS, and reposts itself
     * after 1000 ms while isPause is false. Started at 0, it holds 3000 after three ticks.
     */
    private Runnable timeRunable = new Runnable() {
        @Override
        public void run() {
            currentSecond += 1000;
            timerText.setText(TimeUtil.getFormatHMS(currentSecond));
            if (!isPause)
                mhandle.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Only an active recording is paused, and the label switches so that the next tap on that
        // button resumes.
        if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
            audioRecorder.pauseRecord();
            play_pause.setText("继续录音");
        }
        // Stops the timer chain whether or not a recording was active.
        isPause = true;

    }

    @Override
    protected void onDestroy() {
        // Releases the shared recorder before the activity goes away.
        audioRecorder.release();
        super.onDestroy();
        isPause = true;
        currentSecond = 0;
    }
}
