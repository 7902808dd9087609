// Stand-in for the DVR vendor SDK's RealPlay (the real library can't be had here): a started
// channel shows, in its VideoView, a frame naming device and channel with its play time, refreshed
// every second; its sound is the channel's monitor audio from NetClient, played through AudioPlay.
package net.renvonia.common.play;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvonia.gviewer.NetClient;

public class RealPlay implements AudioPlay.AudioReader {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AudioPlay mAudioPlay = new AudioPlay();
    private VideoView mVideoView;
    private String mDevIdno = "";
    private int mChn;
    private boolean mPlaying;
    private long mSoundHandle;
    /** Shown time in seconds (of the play, or of the day for a recording) and where it ends. */
    private int mPos, mEnd;
    private String mDate = "";

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (mVideoView == null) return;
            mVideoView.showFrame(mDevIdno + " CH" + (mChn + 1) + "\n" + mDate
                    + String.format("%02d:%02d:%02d", mPos / 3600, mPos / 60 % 60, mPos % 60));
            if (mPos < mEnd) {
                mPos++;
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public RealPlay(Context context) {
    }

    public void setVideoView(VideoView view) {
        mVideoView = view;
    }

    /** Frames here are drawn to the view's size either way. */
    public void setVideoBmpExtend(boolean extend) {
    }

    /** nChn is 0-based; the frame names it CH(nChn+1). */
    public void setViewInfo(String devIdno, String devName, int nChn, String title) {
        mDevIdno = devIdno;
        mChn = nChn;
    }

    /** Starts the live view of the channel set by setViewInfo (the two flags change nothing here). */
    public void StartAV(boolean flag1, boolean flag2) {
        start(0, Integer.MAX_VALUE, "");
    }

    /**
     * Plays a recording given as the raw search record of NetClient.SFGetSearchFile (name;year;
     * month;day;begin;end;...): its frames run from its begin to its end time of that day.
     */
    public void StartPlayBack(byte[] fileInfo, int len) {
        String[] f = new String(fileInfo, 0, len).split(";");
        start(Integer.parseInt(f[4]), Integer.parseInt(f[5]),
                String.format("%s-%02d-%02d ", f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3])));
    }

    private void start(int pos, int end, String date) {
        StopAV();
        mPos = pos;
        mEnd = end;
        mDate = date;
        mPlaying = true;
        mFrame.run();
    }

    public void StopAV() {
        stopSound();
        mHandler.removeCallbacks(mFrame);
        mPlaying = false;
        if (mVideoView != null) mVideoView.showFrame("");
    }

    public void playSound() {
        if (!mPlaying || mSoundHandle != 0) return;
        mSoundHandle = NetClient.MTOpenMonitor(mDevIdno, mChn, 0);
        NetClient.MTStartMonitor(mSoundHandle);
        int[] format = new int[4];
        if (NetClient.MTGetWavFormat(mSoundHandle, format) == 0) {
            mAudioPlay.setWavFormat(format[0], format[1], format[2], format[3]);
            if (mAudioPlay.playSound(this)) return;
        }
        stopSound();
    }

    public void stopSound() {
        mAudioPlay.stopSound();
        if (mSoundHandle != 0) {
            NetClient.MTStopMonitor(mSoundHandle);
            NetClient.MTCloseMonitor(mSoundHandle);
            mSoundHandle = 0;
        }
    }

    public boolean isSoundPlaying() {
        return mAudioPlay.isPlaying();
    }

    @Override
    public int onReadWavData(byte[] pWavBuf, int nWavLen) {
        return NetClient.MTGetWavData(mSoundHandle, pWavBuf, nWavLen);
    }
}
