// Stand-in for the DVR vendor SDK's AudioPlay (the real library can't be had here): plays the PCM
// that its reader gives through the platform's AudioTrack, on a thread of its own.
package net.renvonia.common.play;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlay {
    public interface AudioReader {
        /** Fills pWavBuf with up to nWavLen bytes of PCM and returns how many it gave (0: none yet). */
        int onReadWavData(byte[] pWavBuf, int nWavLen);
    }

    private int mChannels = 1, mSamplePerSec = 8000, mBitPerSample = 16, mReadLen = 640;
    private AudioTrack mTrack;
    private Thread mThread;
    private volatile boolean mRun;

    public void setWavFormat(int nChannels, int nSamplePerSec, int nBitPerSample, int nReadLen) {
        mChannels = nChannels;
        mSamplePerSec = nSamplePerSec;
        mBitPerSample = nBitPerSample;
        mReadLen = nReadLen;
    }

    public synchronized boolean playSound(final AudioReader reader) {
        if (mThread != null) return false;
        int config = mChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int encoding = mBitPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        int size = Math.max(AudioTrack.getMinBufferSize(mSamplePerSec, config, encoding), mReadLen * 4);
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, mSamplePerSec, config, encoding,
                size, AudioTrack.MODE_STREAM);
        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            track.release();
            return false;
        }
        track.play();
        mTrack = track;
        mRun = true;
        final byte[] buf = new byte[mReadLen];
        mThread = new Thread() {
            @Override
            public void run() {
                while (mRun) {
                    int n = reader.onReadWavData(buf, buf.length);
                    if (n > 0) {
                        track.write(buf, 0, n);
                    } else {
                        try {
                            sleep(20);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        };
        mThread.start();
        return true;
    }

    public synchronized void stopSound() {
        if (mThread == null) return;
        mRun = false;
        mThread.interrupt();
        try {
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mTrack.stop();
        mTrack.release();
        mThread = null;
        mTrack = null;
    }

    public synchronized boolean isPlaying() {
        return mThread != null;
    }
}
