/*
 * Shows live video from a remote device through the RealPlay player and the NetClient service,
 * driven by the extras of the launching intent. onCreate reads the device id, channel count,
 * server address, port and stream mode. It then either builds two video views that start on
 * channels 0 and 1, or one view whose channel is picked from a spinner. Both paths first pass
 * updateServer, which points NetClient at the server, and the mIsStartAV flag keeps a start from
 * running twice. Touches on a view toggle which stream plays sound, a double tap in two-view mode
 * zooms one view, and onDestroy stops the streams, the refresh loop and NetClient.
 */
package com.example.johnny.car360.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.gviewer.NetClient;
import com.example.johnny.car360.R;
import com.example.johnny.car360.src_carlist;

import net.renvonia.common.play.RealPlay;
import net.renvonia.common.play.VideoView;

public class src_Video2 extends AppCompatActivity {


    /**
     * Defaults replaced in onCreate by the intent extras setIP, setIMEI and setChn. setChn is a
     * channel count: in single mode it is the number of spinner entries, and in two-view mode it
     * decides whether the second view starts.
     */
    public String setIP = "203.0.113.10";
    public String setDevIdno = "91510970";
    int setChn = 0;
    private RealPlay mRealPlay1;
    private RealPlay mRealPlay2;
    private VideoView mVideoImage01;
    private VideoView mVideoImage02;
    private Button mButtonReturn;
    private Button mButtonReConnect;
    /**
     * Compared case-insensitively with "High" in onCreate: a match selects the two-view layout,
     * and any other value selects the single view with a channel spinner.
     */
    String stream = "High";
    /**
     * True while a double tap has hidden one of the two views; the next double tap on either view
     * restores both.
     */
    private Boolean isZooming = false;
    private Boolean isSoundPlaying = false;
    private ImageView ivVoice;
    /**
     * Which view last received sound: 0 for none yet, 1 for the first view, 2 for the second. The
     * voice icon reuses it to resume sound, and playSound compares against it to tell a repeat tap
     * from a switch.
     */
    private int playSoundNum = 0;
    private TextView tvChannel;
    /**
     * Kept as text from the intent; updateServer parses it and falls back to 6605 when parsing
     * fails.
     */
    private String port = "6605";
    GestureDetector doubleClickGesture;
    /**
     * Loop condition of the refresh thread started in initMultiChn; onDestroy clears it so the
     * loop ends after its current sleep.
     */
    private Boolean isVideo2Alive = true;
    private static final String TAG = "src_Video2";

    View.OnClickListener voiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When any sound plays, this silences every view. Otherwise it restarts sound on the
            // view recorded in playSoundNum and highlights that view with a 1-pixel padding and a
            // dark background. While playSoundNum is still 0, as in two-view mode before any tap,
            // the click does nothing.
            if (isSoundPlaying) {
                stopAllSound();
            } else {
                if (playSoundNum == 0)
                    return;
                RealPlay playOBJ;
                VideoView playWindow;
                switch (playSoundNum) {
                    case 1:
                        playOBJ = mRealPlay1;
                        playWindow = mVideoImage01;
                        break;
                    case 2:
                        playOBJ = mRealPlay2;
                        playWindow = mVideoImage02;
                        break;
                    default:
                        return;
                }
                playOBJ.playSound();
                playWindow.setPadding(1, 1, 1, 1);
                playWindow.setBackgroundColor(Color.rgb(0x0a, 0x21, 0x44));
                ivVoice.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode_off));
                isSoundPlaying = true;
            }
        }
    };

    View.OnTouchListener videoOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // onDoubleTap returns true in two-view mode and false in single mode, so a zoom is
            // only triggered there. Single mode, which never sets up the second view, therefore
            // never zooms.
            Boolean isDoubleClick = doubleClickGesture.onTouchEvent(event);
            if (isDoubleClick) {
                if (isZooming){
                    zoomWindow(-1);
                }else{
                    zoomWindow(v.getId());
                }
            }
            // Every touch that ends, including each tap of a double tap, goes to playSound with
            // the touched view's id.
            if (event.getAction() == MotionEvent.ACTION_UP){
                playSound(v.getId());
            }
             // Returning true consumes ACTION_DOWN, which lets the view receive the later
             // ACTION_UP.
             return true;
        }
    };

    /**
     * Set once streams are started and checked at the top of startAV and startSingleAV; the
     * reconnect button clears it so startAV can run again.
     */
    private boolean mIsStartAV = false;
    /**
     * Reads the shared src_carlist.sleepLock flag once: true keeps the screen on through the
     * window flag, and false lets it sleep. It is called at the end of onCreate, so later changes
     * to the flag are not picked up here.
     */
    public void sleepStatus() {//休眠锁
        if (src_carlist.sleepLock) {
            Log.e("", "  螢幕亮");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            Log.e("", "  螢幕 休眠");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_src__video2);

        // Every extra is read without a default, and setChn must hold an integer string or
        // parseInt throws.
        Intent intent = getIntent();
        setDevIdno = intent.getStringExtra("setIMEI");
        setChn = Integer.parseInt(intent.getStringExtra("setChn"));
        setIP = intent.getStringExtra("setIP");
        stream = intent.getStringExtra("stream");
        port = intent.getStringExtra("port");
        Log.d(TAG, "onCreate: stream = " + stream);
        Log.d(TAG, "onCreate: setDevIdno = " + setDevIdno);
        Log.d(TAG, "onCreate: setIP = " + setIP);
        Log.d(TAG, "onCreate: port = " + port);
        // The init method must run before the start method, because starting uses the RealPlay
        // objects and views it creates.
        if (stream.equalsIgnoreCase("High")){
            initMultiChn();
            startAV();
        }
        else {
            initSingleChn();
            startSingleAV();
        }
        sleepStatus();
    }

    private void initMultiChn(){
        // onDoubleTap returning true is what lets videoOnTouchListener detect double taps in this
        // mode.
        doubleClickGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
        });

        tvChannel = (TextView) findViewById(R.id.tvChannel);
        tvChannel.setVisibility(View.VISIBLE);

        // refresh the shown video address every 15 seconds while the activity is alive
        Thread threadCam01 = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isVideo2Alive)
                {
                    // The text update is posted to the UI thread, since views may only be changed
                    // there. The thread then sleeps 15 seconds, and an interrupt is only logged
                    // before the loop continues.
                    runOnUiThread(new Runnable(){
                        public void run() {

                            Log.d(TAG, "run: initMultiChn");
                            tvChannel.setText(src_carlist.videoAddress);
                        }
                    });
                    try {
                        Thread.sleep(15000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        threadCam01.start();

        //Return button
        mButtonReturn = (Button) findViewById(R.id.button_return);
        //Reload button
        mButtonReConnect = (Button) findViewById(R.id.button_reConnect);

        ivVoice=(ImageView)findViewById(R.id.ivVoice);
        ivVoice.setOnClickListener(voiceClick);

        //Video 1
        mVideoImage01 = (VideoView) findViewById(R.id.imageView1);
        // Each view gets its own RealPlay; once startAV runs, view 1 shows channel 0 and view 2
        // shows channel 1.
        mRealPlay1 = new RealPlay(this);
        mRealPlay1.setVideoView(mVideoImage01);	//set Show Video Control(nPort=0)
        mRealPlay1.setVideoBmpExtend(true);		//if scale image when change witdth and height
        mVideoImage01.setOnTouchListener(videoOnTouchListener);

        //Video 2
        mVideoImage02 = (VideoView) findViewById(R.id.imageView2);
        mVideoImage02.setOnTouchListener(videoOnTouchListener);
        mRealPlay2 = new RealPlay(this);
        mRealPlay2.setVideoView(mVideoImage02);	//set Show Video Control(nPort=0)
        mRealPlay2.setVideoBmpExtend(true);		//if scale image when change witdth and height

        //Add Event after click
        mButtonReturn.setOnClickListener(new mBtnReturnOnClick());
        //Add Event after click
        mButtonReConnect.setOnClickListener(new mBtnReConOnClick());

        // Dll init
        NetClient.Initialize("/mnt/sdcard/");
    }

    private void initSingleChn(){

        doubleClickGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Returning false keeps double taps from zooming, since this mode has no second
                // view.
                return false;
            }
        });

        tvChannel = (TextView) findViewById(R.id.tvChannel);
        tvChannel.setVisibility(View.VISIBLE);
        Spinner spChannel = (Spinner) findViewById(R.id.spChannel);
        spChannel.setVisibility(View.VISIBLE);
        // One entry per channel, labelled from 1. With setChn 4 the list is "1" to "4", and
        // choosing "3" (position 2) requests channel index 2. A setChn of 0 leaves the list empty.
        String[] channels = new String[setChn];
        for(int i = 0;i<setChn;i++){
            channels[i] = String.valueOf(i+1);
        }

        spChannel.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_video, channels));
        spChannel.setSelection(0);
        spChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switching channel first silences and un-highlights the view and resets the icon.
                // It then stops the stream before pointing the single RealPlay at the chosen
                // position and starting it again.
                mRealPlay1.stopSound();
                mVideoImage01.setPadding(0,0,0,0);
                mVideoImage01.setBackgroundColor(getResources().getColor(R.color.common_google_signin_btn_text_light_pressed));
                ivVoice.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode));
                isSoundPlaying = false;
                mRealPlay1.StopAV();
                mRealPlay1.setViewInfo(setDevIdno, setDevIdno, position, "CH1");
                mRealPlay1.StartAV(false, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Fixed to 1 because only the first view exists, so the voice icon always targets it.
        playSoundNum = 1;
        //Return button
        mButtonReturn = (Button) findViewById(R.id.button_return);
        //Reload button
        findViewById(R.id.button_reConnect).setVisibility(View.GONE);

        ivVoice=(ImageView)findViewById(R.id.ivVoice);
        ivVoice.setOnClickListener(voiceClick);

        //Video 1
        mVideoImage01 = (VideoView) findViewById(R.id.imageView1);
        mVideoImage01.setOnTouchListener(videoOnTouchListener);

        mRealPlay1 = new RealPlay(this);
        mRealPlay1.setVideoView(mVideoImage01);	//set Show Video Control(nPort=0)
        mRealPlay1.setVideoBmpExtend(true);		//if scale image when change witdth and height

        //Add Event after click
        mButtonReturn.setOnClickListener(new mBtnReturnOnClick());

        // Dll init
        NetClient.Initialize("/mnt/sdcard/");

    }

    /**
     * -1 shows both views and ends zoom, and a view id shows only that view. Any other id changes
     * nothing.
     */
    private void zoomWindow(int id){
        switch (id){
            case -1:
                mVideoImage01.setVisibility(View.VISIBLE);
                mVideoImage02.setVisibility(View.VISIBLE);
                isZooming = false;break;
            case R.id.imageView1:
                mVideoImage01.setVisibility(View.VISIBLE);
                mVideoImage02.setVisibility(View.GONE);
                isZooming = true;
                break;
            case R.id.imageView2:
                mVideoImage01.setVisibility(View.GONE);
                mVideoImage02.setVisibility(View.VISIBLE);
                isZooming = true;
                break;
        }
    }

    /**
     * mRealPlay2 is null in single mode, so the second view is only reset when it exists.
     * playSoundNum is left unchanged so the icon can later resume the same view.
     */
    private void stopAllSound(){
        mRealPlay1.stopSound();
        mVideoImage01.setPadding(0,0,0,0);
        mVideoImage01.setBackgroundColor(getResources().getColor(R.color.common_google_signin_btn_text_light_pressed));

        if (mRealPlay2!=null){
            mRealPlay2.stopSound();
            mVideoImage02.setPadding(0,0,0,0);
            mVideoImage02.setBackgroundColor(getResources().getColor(R.color.common_google_signin_btn_text_light_pressed));
        }
        ivVoice.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode));
        isSoundPlaying = false;
    }

    private void playSound(int id){
        // Tapping the view that last had sound toggles it; tapping the other view stops all sound
        // first and moves it there. Example: with view 1 playing, a tap on view 2 gives index 2,
        // which differs from playSoundNum 1. All sound stops, view 2 plays, playSoundNum becomes 2
        // and view 2 is highlighted. Ids other than the two views return without change.
        int index = 0;
        RealPlay playOBJ;
        VideoView playWindow;
        switch (id){
            case R.id.imageView1:
                index = 1;
                playOBJ = mRealPlay1;
                playWindow = mVideoImage01;
                break;
            case R.id.imageView2:
                index = 2;
                playOBJ = mRealPlay2;
                playWindow = mVideoImage02;
                break;
            default:
                return;
        }

        if (playSoundNum == index){ // click at same video window
            if (isSoundPlaying){
                playOBJ.stopSound();
            }else{
                playOBJ.playSound();
            }
            isSoundPlaying = !isSoundPlaying;
        }else{
            stopAllSound();
            playOBJ.playSound();
            playSoundNum = index;
            isSoundPlaying = true;
        }

        // Highlight and icon follow the final isSoundPlaying, and only the touched view is
        // restyled.
        if (isSoundPlaying){
            playWindow.setPadding(1,1,1,1);
            playWindow.setBackgroundColor(Color.rgb(0x0a, 0x21, 0x44));
            ivVoice.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode_off));
        }else{
            playWindow.setPadding(0,0,0,0);
            playWindow.setBackgroundColor(getResources().getColor(R.color.common_google_signin_btn_text_light_pressed));
            ivVoice.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode));
        }
    }

    // start AV on the first channel only; the spinner switches channels
    private void startSingleAV() {

        String dev = setDevIdno;

        // Does nothing if already started or if updateServer rejects an empty address or id.
        // Otherwise it opens channel 0 on the first view.
        if (mIsStartAV) return;
        if (!updateServer()) return;

        mRealPlay1.setViewInfo(dev,dev,0,"CH1");
        mRealPlay1.StartAV(false, true);
        mIsStartAV=true;

    }

    //start AV and let first chn view show the video
    protected void startAV() {

        String dev = setDevIdno;

        //For Server
        if (mIsStartAV) return;
        // Returns early if already started or if the server could not be set. Any exception from
        // the player is logged and leaves mIsStartAV false, so a reconnect can retry.
        if (!updateServer()) {
            Log.e("eeeee", "eeee666");
            return;
        }
        try{
            mRealPlay1.setViewInfo(dev,dev,0,"CH1");
            mRealPlay1.StartAV(false, true);

            // The second view starts only when more than one channel was passed in; otherwise it
            // stays idle.
            if (setChn>1) {// and then the second chn view shows the video
                mRealPlay2.setViewInfo(dev,dev,1,"CH2");
                mRealPlay2.StartAV(false, true);


            }
            mIsStartAV=true;

        }catch (Exception ee){
            Log.e("eeeee", "eeee3"+ee.toString());
        }

    }

    private void stopAV()
    {
        // mRealPlay2 is null in single mode, so only the first stream is stopped there.
        mRealPlay1.StopAV();
        if (mRealPlay2 != null)
            mRealPlay2.StopAV();
    }

    /**
     * Class button of "return" on click
     */
    private class mBtnReturnOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closing the activity leads to onDestroy, which stops the streams and releases
            // NetClient.
            finish();
        }
    }

    private class mBtnReConOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The flag is cleared before startAV, because its mIsStartAV guard would otherwise
            // return at once.
            stopAV();
            mIsStartAV = false;
            startAV();
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("eeeeeee", "eeeeeeonDestroy");
        // The refresh loop is ended first, then both streams are stopped, then NetClient is
        // released after the init methods set it up.
        isVideo2Alive = false;
        stopAV();
        NetClient.UnInitialize();
        super.onDestroy();
    }
    /**
     * Set the server IP and port
     *
     * @return true:Success
     */
    protected boolean updateServer() {
        // IP
        String mServer = setIP ;
        // IMEI
        String mDevIdno = setDevIdno ;
        // port
        int port = 6605;
        // Returns false and shows a toast if the address or device id is empty. Otherwise the text
        // port is parsed, keeping 6605 when parsing fails ("7000" gives 7000, "abc" leaves 6605).
        // NetClient is then pointed at the server before returning true.
        boolean result = false;

        if (mServer.isEmpty() || mDevIdno.isEmpty()) {
            Toast.makeText(getApplicationContext(), "server or devidno is Empty", Toast.LENGTH_SHORT).show();
        } else {
            try{
                port = Integer.parseInt(this.port);
            }catch (Exception e){
                e.printStackTrace();
            }
            NetClient.SetDirSvr(mServer, mServer, port, 0);
            result = true;
        }
        return result;
    }

}
