// Stand-in for the DVR vendor SDK's MyAudioRecord (the real library can't be had here): records
// PCM from the microphone through the platform's AudioRecord. As on the device, one recorder at a
// time holds the microphone; another one fails to start until it is let go.
package net.renvonia.common.play;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class MyAudioRecord {
    private int mChannels = 1, mSamplePerSec = 8000;
    private AudioRecord mRecord;
    private volatile boolean mCalAmplitude;
    private volatile int mAmplitude;
    private static MyAudioRecord sHolder;

    public void setFormat(int nChannels, int nSamplePerSec) {
        mChannels = nChannels;
        mSamplePerSec = nSamplePerSec;
    }

    /** 16-bit PCM; false when the microphone can't be opened. */
    public boolean startRecord() {
        if (mRecord != null) return true;
        synchronized (MyAudioRecord.class) {
            if (sHolder != null) return false;
            sHolder = this;
        }
        int config = mChannels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        int size = Math.max(AudioRecord.getMinBufferSize(mSamplePerSec, config, encoding), 4096);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, mSamplePerSec, config, encoding, size);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            synchronized (MyAudioRecord.class) {
                sHolder = null;
            }
            return false;
        }
        record.startRecording();
        mRecord = record;
        return true;
    }

    public void stopRecord() {
        if (mRecord != null) {
            mRecord.stop();
            mRecord.release();
            mRecord = null;
            synchronized (MyAudioRecord.class) {
                sHolder = null;
            }
        }
    }

    /** Reads up to nLen bytes of PCM; returns how many were read (0 when not recording). */
    public int readAudioData(byte[] buf, int nLen) {
        if (mRecord == null) return 0;
        int n = mRecord.read(buf, 0, nLen);
        if (n > 0 && mCalAmplitude) {
            int max = 0;
            for (int i = 0; i + 1 < n; i += 2) {
                max = Math.max(max, Math.abs((short) ((buf[i] & 0xff) | (buf[i + 1] << 8))));
            }
            mAmplitude = max;
        }
        return Math.max(n, 0);
    }

    public void setCalAmplitude(boolean bCal) {
        mCalAmplitude = bCal;
        if (!bCal) mAmplitude = 0;
    }

    /** The peak 16-bit sample of the last read (while amplitude calculation is on). */
    public int GetAmplitude() {
        return mAmplitude;
    }
}
