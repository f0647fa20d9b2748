package com.tt.love_agriculture.yxanv2.kecheng.luyin;

/**
 * 播放服务器上的课程小节，与 PlaybackDialogFragment 相同。
 */
public class PlaybackDialogFragment1 extends PlaybackDialogFragment {

    public static PlaybackDialogFragment1 newInstance(RecordingItem item) {
        PlaybackDialogFragment1 fragment = new PlaybackDialogFragment1();
        fragment.setArguments(args(item));
        return fragment;
    }
}
