/*
 * Opens a live audio monitor session on a device channel through NetClient and plays it through
 * AudioPlay, acting as AudioPlay's data source through onReadWavData. A non-zero mMonitorHandle
 * marks an open session. startMonitor opens and starts a session only when none is open, then sets
 * up playback from the session's wave format. stopMonitor stops playback before it stops and
 * closes the session and clears the handle.
 */
package net.renvonia.common.play;

import android.os.Handler;
import android.os.Message;

import com.renvonia.gviewer.NetClient;

public class Monitor implements AudioPlay.AudioReader {

	final public static int MSG_Monitor_STOP = 0x01;
	
    private MonitorListener mMonitorListener = null;
	private long mMonitorHandle = 0;
	private Object mLockAudioPlay = new Object();
	// 音頻播放器
	private AudioPlay mAudioPlay = new AudioPlay();
	
    public void setMonitorListener(MonitorListener listener)
    {
    	mMonitorListener = listener;
    }
    
	/**
	 * The default Handler constructor binds to the looper of the thread that creates the Monitor,
	 * and onStop runs there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == MSG_Monitor_STOP){
				if (mMonitorListener != null)
				{
					mMonitorListener.onStop();
				}
			}
		}
	};
	
	public interface MonitorListener
	{
		public void onStop();
	}
	
	/**
	 * Any thread may call this, because the stop notice reaches the listener through mHandler.
	 */
	public void sendStopMsg(){
		Message message = Message.obtain();
		message.what = MSG_Monitor_STOP;
		mHandler.sendMessage(message);
	}
	
	public boolean startMonitor(String devIdno, int nChannel){
		boolean ret = false;
		if(mMonitorHandle == 0){
			mMonitorHandle = NetClient.MTOpenMonitor(devIdno, nChannel, 0);
			// A zero handle means the open failed, so the method returns false and nothing is
			// started.
			ret = mMonitorHandle != 0;
			if(mMonitorHandle != 0){
				NetClient.MTStartMonitor(mMonitorHandle);
				playSound();
			}
		}
		
		return ret;
	}
	
	public boolean stopMonitor(){
		boolean ret = false;
		if(mMonitorHandle != 0){
			stopSound();
			NetClient.MTStopMonitor(mMonitorHandle);
			NetClient.MTCloseMonitor(mMonitorHandle);
			mMonitorHandle = 0;
			ret = true;
		}
		return ret;
	}
	

	protected boolean getWavFormat() {
		boolean ret = false;
		int[] paramArray = new int[4];
		// A return of 0 means success, and the four values are passed in order to
		// AudioPlay.setWavFormat.
		int nRet = NetClient.MTGetWavFormat(mMonitorHandle, paramArray);

		if (nRet == 0)
		{
			ret = true;
			mAudioPlay.setWavFormat(paramArray[0], paramArray[1], paramArray[2], paramArray[3]);
		}
		return ret;
	}

	public void playSound()
	{
		// Without an open session there is no format to read, so nothing plays.
		if (mMonitorHandle != 0)
		{
			synchronized (mLockAudioPlay) {
				initSound();
			}
		}
	}
	
	// 停止音頻播放
	public void stopSound()
	{
		if (mAudioPlay != null)
		{
			mAudioPlay.stopSound();
		}
	}

	// 初始化并开始播放音频
	public void initSound()
	{
		// Playback starts only after the wave format has been read successfully.
		if(getWavFormat())
			mAudioPlay.playSound(this);
	}
	
	@Override
	public int onReadWavData(byte[] pWavBuf, int nWavLen) {
		// AudioPlay pulls data through this call, and it returns NetClient's read count unchanged.
		int nReadLen = NetClient.MTGetWavData(mMonitorHandle, pWavBuf, nWavLen);
		return nReadLen;
	}
	
	public boolean isMonitor(){
		boolean ret = false;
		if(mMonitorHandle != 0){
			ret = true;
		}
		return ret;
	}
}
