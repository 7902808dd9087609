/*
 * Records audio through MyAudioRecord and passes chunks to a listener from a background thread.
 * startCapture and stopCapture keep a reference count, so several callers share one recording: the
 * recorder and thread are created on the first successful start and stopped when the count returns
 * to zero. The thread reads up to 1024 bytes about every 10 ms while holding lockRecord, and
 * stopRecord holds the same lock while it releases the recorder, so a read never overlaps the
 * release.
 */
package net.renvonia.common.play;

/**
 * 音頻錄製組件
 */
public class AudioCapture {

	/**
	 * This guards mAudioRecord between the read thread and stopRecord.
	 */
	private Object lockRecord = new Object();
	private AudioRecordThread mRecordThread = null;
	private MyAudioRecord mAudioRecord = null;
	private AudioCaptureListener mCaptureListener = null;
	/**
	 * This is the rate passed to MyAudioRecord.setFormat when recording starts.
	 */
	private int mSamplePerSec = 0;

	public AudioCapture(int nSamplePerSec) {
		mSamplePerSec = nSamplePerSec;
	}

	public synchronized void SetCaptureListener(AudioCaptureListener listener) {
		mCaptureListener = listener;
	}

	/**
	 * Counts the callers of startCapture that have not yet called stopCapture.
	 */
	private long mRefCount = 0;
	public synchronized boolean startCapture() {
		mRefCount ++;
		boolean ret = startRecord();
		// A failed start undoes the increment: for example, the count goes from 0 to 1, the start
		// fails, and it returns to 0.
		if (!ret) {
			mRefCount --;
		}
		return ret;
	}
	
	public synchronized boolean stopCapture() {
		// With two callers the count drops from 2 to 1 and recording continues, and only the drop
		// to 0 stops it.
		mRefCount --;
		if (mRefCount == 0) {
			stopRecord();
		}
		return true;
	}
	
	public void setCalAmplitude(boolean bCal) {
		if (mAudioRecord != null) {
			mAudioRecord.setCalAmplitude(bCal);
		}
	}
	
	public synchronized int GetAmplitude() {
		// Returns 0 when no recorder is active.
		return mAudioRecord != null ? mAudioRecord.GetAmplitude(): 0;
	}

	public synchronized boolean startRecord(){
		// If a recorder already exists, the method returns true without starting a second one.
		boolean ret = mAudioRecord != null;
		if (mAudioRecord == null) {
			mAudioRecord = new MyAudioRecord();
			mAudioRecord.setFormat(1,mSamplePerSec);
			ret = mAudioRecord.startRecord();
			if(ret){
				startRecordThread();
			}else{
				// Clearing the field lets the next start try again with a new recorder.
				mAudioRecord = null;
			}
		}
		return ret;
	}

	public synchronized void stopRecord(){
		if(mAudioRecord != null){
			// The thread is signalled to exit before the recorder is released.
			stopRecordThread();
			synchronized (lockRecord) {
				mAudioRecord.stopRecord();
				mAudioRecord = null;
			}
		}
	}

	private void startRecordThread(){
		if(mRecordThread == null){
			mRecordThread = new AudioRecordThread();
			mRecordThread.start();
		}
	}
	
	private void stopRecordThread(){
		if(mRecordThread != null){
			// The local reference keeps the thread reachable for interrupt after the field is
			// cleared.
			Thread dummy = mRecordThread;
			mRecordThread.setExit(true);
			mRecordThread = null;
			// The interrupt wakes the thread from sleep, and the loop then sees isExit and ends.
			dummy.interrupt();
		}
	}

	/**
	 * 錄製線程類
	 */
	class AudioRecordThread extends Thread{

		private boolean isExit = false;

		public void setExit(boolean isExit){
			this.isExit = isExit;
		}

		@Override
		public void run(){
			int nBuffSize = 1024;

			byte[] audiodata = new byte[nBuffSize];
			while(!isExit){
				try {
					// The pause gives the recorder time to buffer data between reads.
					sleep(10);  //wait for audiorecord enough data
					int nReadLen = 0;
					synchronized (lockRecord) {
						if (mAudioRecord != null)
						{
							nReadLen = mAudioRecord.readAudioData(audiodata, nBuffSize);
						}
					}

					// A chunk is delivered only when bytes were read and a listener is set.
					if(nReadLen > 0 && mCaptureListener != null){
						mCaptureListener.onCaptureData(audiodata, nReadLen);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isExit = true;
		}
	}

	/**
	 * 錄音回調事件接口
	 */
	public interface AudioCaptureListener{
		/**
		 * 音頻捕獲事件
		 * @param pAudioBuf 音頻數據
		 * @param nBufferLen 音頻數據長度
		 */
		public int onCaptureData(byte[] pAudioBuf, int nBufferLen);
	}
}
