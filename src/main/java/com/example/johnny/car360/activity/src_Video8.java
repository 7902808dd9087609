/*
 * Shows live video from one device identified by IMEI, at the server and port passed in the
 * launching intent. A "High" stream gives a grid of up to eight tiles, with one RealPlay per
 * channel and a double tap to enlarge a tile. Any other stream gives one tile whose channel is
 * picked from a spinner. onCreate reads the extras and builds the views, NetClient is initialized,
 * and updateServer hands the server to NetClient before any StartAV. playSoundNum and
 * isSoundPlaying track which tile has audio, isZooming tracks the enlarged view, and mIsStartAV
 * blocks a second start until reconnect clears it.
 */
package com.example.johnny.car360.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.gviewer.NetClient;
import com.example.johnny.car360.R;
import com.example.johnny.car360.src_carlist;

import net.renvonia.common.play.RealPlay;
import net.renvonia.common.play.VideoView;

public class src_Video8 extends Activity{

    private static final String TAG = "src_Video8";
    /**
     * Defaults only: onCreate overwrites setIP, setDevIdno, setChn, stream and port from intent
     * extras, so a missing extra leaves null rather than these values.
     */
    public String setIP = "203.0.113.10";         //设备服务器地址
    public String setDevIdno = "91510970";             //设备ID号
    /**
     * Channel count. Grid tile n (1 to 8) gets a player only when setChn >= n, so values above 8
     * add nothing to the grid, while the single-channel spinner lists all setChn entries.
     */
    int setChn = 0;                                   //通道个数
    /**
     * Compared case-insensitively with "High" in onCreate: a match selects the multi-tile grid,
     * and anything else selects the single tile with the channel spinner.
     */
    String stream = "High";
    private LinearLayout imageLayout01;
    private LinearLayout imageLayout02;
    private LinearLayout imageLayout03;
    private LinearLayout imageLayout04;
    private LinearLayout imageLayout05;
    private LinearLayout imageLayout06;
    private LinearLayout imageLayout07;
    private LinearLayout imageLayout08;
    /**
     * Rows of the grid as the code pairs them: Top with tiles 1 and 2, Bottom with 3 and 4,
     * Bottom2 with 5 and 6, Bottom3 with 7 and 8. Each row is shown or hidden together with its
     * pair.
     */
    private LinearLayout imageLayoutTop;
    private LinearLayout imageLayoutBottom;
    private LinearLayout imageLayoutBottom2;
    private LinearLayout imageLayoutBottom3;
    /**
     * True while one tile is enlarged; the next double tap on any tile calls zoomWindow(-1) to
     * restore the grid.
     */
    private Boolean isZooming = false;
    private Boolean isSoundPlaying = false;
    /**
     * Tile number 1 to 8 that owns audio; 0 means none yet, so the speaker button does nothing in
     * grid mode until a tile has been tapped.
     */
    private int playSoundNum = 0; //0:No Playing
    private TextView tvChannel;
    private Button mButtonReturn;
    private Button mButtonReConnect;
    /**
     * Players 2 to 8 stay null unless setChn is large enough; stopAllSound and stopAV depend on
     * the null checks for this.
     */
    private RealPlay mRealPlay1 = null;
    private RealPlay mRealPlay2 = null;
    private RealPlay mRealPlay3 = null;
    private RealPlay mRealPlay4 = null;
    private RealPlay mRealPlay5 = null;
    private RealPlay mRealPlay6 = null;
    private RealPlay mRealPlay7 = null;
    private RealPlay mRealPlay8 = null;
    private VideoView mVideoImage01;
    private VideoView mVideoImage02;
    private VideoView mVideoImage03;
    private VideoView mVideoImage04;
    private VideoView mVideoImage05;
    private VideoView mVideoImage06;
    private VideoView mVideoImage07;
    private VideoView mVideoImage08;
    private ImageView ivVoice;
    private String port = "6605";
    /**
     * Built in initMultiChn or initSingleChn. onDoubleTap is the only callback overridden,
     * returning true in grid mode and false in single mode, so only the grid can zoom.
     */
    GestureDetector doubleClickGesture;
    /**
     * Loop flag for the label-refresh thread; onDestroy clears it, and the thread exits after its
     * current 15-second sleep.
     */
    private Boolean isVideo8Alive = true;

    /**
     * Within this class it runs only at the end of onCreate, so a later change to
     * src_carlist.sleepLock takes effect only when the activity is created again.
     */
    public void sleepStatus()
    {
        if(src_carlist.sleepLock)
        {
            Log.e("","  螢幕亮");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            Log.e("","  螢幕 休眠");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Extras must be read before the init methods, and init must run before the start methods,
     * because startAV and startSingleAV call into the RealPlay objects that init creates.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_video8);
        Intent intent = getIntent();
        setDevIdno = intent.getStringExtra("setIMEI");
        // The setChn extra must be a decimal string; a missing or non-numeric value makes parseInt
        // throw here.
        setChn = Integer.parseInt(intent.getStringExtra("setChn"));
        setIP = intent.getStringExtra("setIP");
        stream = intent.getStringExtra("stream");
        port = intent.getStringExtra("port");
        Log.d(TAG, "onCreate: stream = " + stream);
        Log.d(TAG, "onCreate: setDevIdno = " + setDevIdno);
        Log.d(TAG, "onCreate: setIP = " + setIP);
        Log.d(TAG, "onCreate: port = " + port);
        Log.e("","sdasdasdas"+ setDevIdno + setChn + setIP + stream +port);
        // The stream extra must be present. For example "high" or "HIGH" take the grid path, while
        // "Low" takes the single-channel path.
        if (stream.equalsIgnoreCase("High"))
        {
            initMultiChn();
            startAV();
        }else {
            initSingleChn();
            startSingleAV();
        }
        sleepStatus();
    }

    /**
     * Hides every tile except the first, then for each channel threshold makes a player and
     * reveals its row. With setChn = 3, players 1 to 3 are made and rows Top and Bottom are shown,
     * including layout 4, which has no player.
     */
    private void initMultiChn() {

        //手势过程
        doubleClickGesture = new GestureDetector(src_Video8.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
        });

        tvChannel = findViewById(R.id.tvChannel);
        tvChannel.setVisibility(View.VISIBLE);
        // Background loop that refreshes the channel label from src_carlist.videoAddress every 15
        // seconds. The update is posted with runOnUiThread because views may only be changed on
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isVideo8Alive){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "run: initMultiChn");
                            tvChannel.setText(src_carlist.videoAddress);
                        }
                    });
                    try {
                        // The flag is checked only after the sleep, so after onDestroy the thread
                        // lingers up to 15 seconds but posts no further update.
                        Thread.sleep(15000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        mButtonReturn = findViewById(R.id.button_return);
        mButtonReConnect = findViewById(R.id.button_reConnect);
        imageLayoutTop = findViewById(R.id.imageLayout_top);
        imageLayoutBottom = findViewById(R.id.imageLayout_bottom);
        imageLayoutBottom.setVisibility(View.GONE);
        imageLayoutBottom2 = findViewById(R.id.imageLayout_bottom2);
        imageLayoutBottom2.setVisibility(View.GONE);
        imageLayoutBottom3 = findViewById(R.id.imageLayout_bottom3);
        imageLayoutBottom3.setVisibility(View.GONE);
        imageLayout01 = findViewById(R.id.imageLayout1);
        imageLayout02 = findViewById(R.id.imageLayout2);
        imageLayout03 = findViewById(R.id.imageLayout3);
        imageLayout04 = findViewById(R.id.imageLayout4);
        imageLayout05 = findViewById(R.id.imageLayout5);
        imageLayout06 = findViewById(R.id.imageLayout6);
        imageLayout07 = findViewById(R.id.imageLayout7);
        imageLayout08 = findViewById(R.id.imageLayout8);

        // Start from a single visible tile; the setChn checks below reveal only the tiles that
        // channels exist for.
        imageLayout02.setVisibility(View.GONE);
        imageLayout03.setVisibility(View.GONE);
        imageLayout04.setVisibility(View.GONE);
        imageLayout05.setVisibility(View.GONE);
        imageLayout06.setVisibility(View.GONE);
        imageLayout07.setVisibility(View.GONE);
        imageLayout08.setVisibility(View.GONE);
        ivVoice = findViewById(R.id.ivVoice);
        ivVoice.setOnClickListener(voiceClick);
        mVideoImage01 = findViewById(R.id.imageView1);
        mRealPlay1 = new RealPlay(this);
        mRealPlay1.setVideoView(mVideoImage01);
        mRealPlay1.setVideoBmpExtend(true);
        mVideoImage01.setOnTouchListener(videoOnTouchListener);
        // Rows are revealed only at the thresholds >2, >4 and >6, because each row holds two
        // tiles. The checks >3, >5 and >7 only create the player for the second tile of a row
        // already shown.
        if (setChn>1) {
            mVideoImage02 = findViewById(R.id.imageView2);
            mVideoImage02.setOnTouchListener(videoOnTouchListener);
            mRealPlay2 = new RealPlay(this);
            mRealPlay2.setVideoView(mVideoImage02);
            mRealPlay2.setVideoBmpExtend(true);
            imageLayout02.setVisibility(View.VISIBLE);
        }
        if (setChn>2) {
            mVideoImage03 = findViewById(R.id.imageView3);
            mVideoImage03.setOnTouchListener(videoOnTouchListener);
            mRealPlay3 = new RealPlay(this);
            mRealPlay3.setVideoView(mVideoImage03);
            mRealPlay3.setVideoBmpExtend(true);
            imageLayoutBottom.setVisibility(View.VISIBLE);
            imageLayout03.setVisibility(View.VISIBLE);
            imageLayout04.setVisibility(View.VISIBLE);
        }
        if (setChn>3) {
            mVideoImage04 = findViewById(R.id.imageView4);
            mVideoImage04.setOnTouchListener(videoOnTouchListener);
            mRealPlay4 = new RealPlay(this);
            mRealPlay4.setVideoView(mVideoImage04);
            mRealPlay4.setVideoBmpExtend(true);
        }
        if (setChn>4) {
            mVideoImage05 = findViewById(R.id.imageView5);
            mVideoImage05.setOnTouchListener(videoOnTouchListener);
            mRealPlay5 = new RealPlay(this);
            mRealPlay5.setVideoView(mVideoImage05);
            mRealPlay5.setVideoBmpExtend(true);
            imageLayoutBottom2.setVisibility(View.VISIBLE);
            imageLayout05.setVisibility(View.VISIBLE);
            imageLayout06.setVisibility(View.VISIBLE);
        }
        if (setChn>5) {
            mVideoImage06 = findViewById(R.id.imageView6);
            mVideoImage06.setOnTouchListener(videoOnTouchListener);
            mRealPlay6 = new RealPlay(this);
            mRealPlay6.setVideoView(mVideoImage06);
            mRealPlay6.setVideoBmpExtend(true);
        }
        if (setChn>6) {
            mVideoImage07 = findViewById(R.id.imageView7);
            mVideoImage07.setOnTouchListener(videoOnTouchListener);
            mRealPlay7 = new RealPlay(this);
            mRealPlay7.setVideoView(mVideoImage07);
            mRealPlay7.setVideoBmpExtend(true);
            imageLayoutBottom3.setVisibility(View.VISIBLE);
            imageLayout07.setVisibility(View.VISIBLE);
            imageLayout08.setVisibility(View.VISIBLE);
        }
        if (setChn>7) {
            mVideoImage08 = findViewById(R.id.imageView8);
            mVideoImage08.setOnTouchListener(videoOnTouchListener);
            mRealPlay8 = new RealPlay(this);
            mRealPlay8.setVideoView(mVideoImage08);
            mRealPlay8.setVideoBmpExtend(true);
        }
        mButtonReturn.setOnClickListener(new mBtnReturnOnClick());
        mButtonReConnect.setOnClickListener(new mBtnReConOnClick());

        // Called after the views and players exist and before startAV runs in onCreate; onDestroy
        // calls NetClient.UnInitialize to match it.
        NetClient.Initialize("/mnt/sdcard/");
    }

    /**
     * Single-channel mode: one player in tile 1 whose channel index is changed through the
     * spinner, with no zoom and no reconnect button.
     */
    private void initSingleChn() {

        //手势过程
        doubleClickGesture = new GestureDetector(src_Video8.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }
        });

        tvChannel = findViewById(R.id.tvChannel);
        tvChannel.setVisibility(View.VISIBLE);
        Spinner spChannel = findViewById(R.id.spChannel);
        spChannel.setVisibility(View.VISIBLE);
        // The labels are 1 to setChn while positions are 0-based, so choosing "3" binds channel
        // index 2. setChn 0 gives an empty spinner, and a negative setChn makes the array
        // allocation throw.
        String[] channelNames= new String[setChn];
        for (int i=0;i<setChn;i++){
            channelNames[i]=String.valueOf(i+1);
        }
        ArrayAdapter adapter = new ArrayAdapter(this,R.layout.spinner_video,channelNames);
        spChannel.setAdapter(adapter);
        spChannel.setSelection(0);
        spChannel.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mRealPlay1.stopSound();
                mVideoImage01.setPadding(0, 0, 0, 0);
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
        // Audio target is fixed to tile 1, so in this mode the speaker button works without
        // tapping a tile first.
        playSoundNum = 1;
        mButtonReturn = findViewById(R.id.button_return);
        // A local variable, so the mButtonReConnect field stays null in single mode; the button is
        // hidden because reconnect only drives the grid's startAV.
        Button mButtonReConnect = findViewById(R.id.button_reConnect);
        mButtonReConnect.setVisibility(View.GONE);
        imageLayoutTop = findViewById(R.id.imageLayout_top);
        imageLayoutBottom = findViewById(R.id.imageLayout_bottom);
        imageLayoutBottom.setVisibility(View.GONE);
        imageLayoutBottom2 = findViewById(R.id.imageLayout_bottom2);
        imageLayoutBottom2.setVisibility(View.GONE);
        imageLayoutBottom3 = findViewById(R.id.imageLayout_bottom3);
        imageLayoutBottom3.setVisibility(View.GONE);
        imageLayout01 = findViewById(R.id.imageLayout1);
        imageLayout02 = findViewById(R.id.imageLayout2);
        imageLayout03 = findViewById(R.id.imageLayout3);
        imageLayout04 = findViewById(R.id.imageLayout4);
        imageLayout05 = findViewById(R.id.imageLayout5);
        imageLayout06 = findViewById(R.id.imageLayout6);
        imageLayout07 = findViewById(R.id.imageLayout7);
        imageLayout08 = findViewById(R.id.imageLayout8);

        imageLayout02.setVisibility(View.GONE);
        imageLayout03.setVisibility(View.GONE);
        imageLayout04.setVisibility(View.GONE);
        imageLayout05.setVisibility(View.GONE);
        imageLayout06.setVisibility(View.GONE);
        imageLayout07.setVisibility(View.GONE);
        imageLayout08.setVisibility(View.GONE);
        ivVoice = findViewById(R.id.ivVoice);
        ivVoice.setOnClickListener(voiceClick);
        mVideoImage01 = findViewById(R.id.imageView1);
        // Same touch listener as the grid. Because this mode's gesture detector never reports a
        // double tap, touches here only toggle sound.
        mVideoImage01.setOnTouchListener(videoOnTouchListener);
        mRealPlay1 = new RealPlay(this);
        mRealPlay1.setVideoView(mVideoImage01);
        mRealPlay1.setVideoBmpExtend(true);
        mButtonReturn.setOnClickListener(new mBtnReturnOnClick());

        NetClient.Initialize("/mnt/sdcard/");
    }

    /**
     * Speaker button: if audio is on, it silences every tile. Otherwise it starts audio on the
     * tile recorded in playSoundNum, where 0 does nothing and any value outside 1 to 8 returns at
     * the default case.
     */
    View.OnClickListener voiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            RealPlay mRealPlay = null;
            VideoView mVideoImage = null;
            if (isSoundPlaying) {
                stopAllSound();
            } else {
                if (playSoundNum != 0){
                    switch (playSoundNum){
                        case 1:
                            mRealPlay = mRealPlay1;
                            mVideoImage = mVideoImage01;
                            break;
                        case 2:
                            mRealPlay = mRealPlay2;
                            mVideoImage = mVideoImage02;
                            break;
                        case 3:
                            mRealPlay = mRealPlay3;
                            mVideoImage = mVideoImage03;
                            break;
                        case 4:
                            mRealPlay = mRealPlay4;
                            mVideoImage = mVideoImage04;
                            break;
                        case 5:
                            mRealPlay = mRealPlay5;
                            mVideoImage = mVideoImage05;
                            break;
                        case 6:
                            mRealPlay = mRealPlay6;
                            mVideoImage = mVideoImage06;
                            break;
                        case 7:
                            mRealPlay = mRealPlay7;
                            mVideoImage = mVideoImage07;
                            break;
                        case 8:
                            mRealPlay = mRealPlay8;
                            mVideoImage = mVideoImage08;
                            break;
                        default:
                            return;
                    }
                    mRealPlay.playSound();
                    // A 1-pixel padding over this dark background frames the tile that has audio;
                    // stopAllSound undoes it with padding 0 and the pressed colour.
                    mVideoImage.setPadding(1,1,1,1);
                    mVideoImage.setBackgroundColor(Color.rgb(10,33,68));
                    ivVoice.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode_off));
                    isSoundPlaying = true;
                }
            }
        }
    };

    private class mBtnReturnOnClick implements Button.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ending the activity leads to onDestroy, which stops the streams and the refresh
            // loop.
            finish();
        }
    }

    private class mBtnReConOnClick implements Button.OnClickListener {
        @Override
        public void onClick(View v) {
            // mIsStartAV must be cleared between stopAV and startAV, because startAV returns at
            // once while it is set.
            stopAV();
            mIsStartAV = false;
            startAV();
        }
    }

    /**
     * Every touch event goes to the gesture detector. A double tap toggles zoom, and each
     * ACTION_UP toggles that tile's audio through playSound. A double tap on a silent tile
     * therefore plays audio on the first release and stops it on the second.
     */
    View.OnTouchListener videoOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Boolean isDoubleClick = doubleClickGesture.onTouchEvent(event);
            if (isDoubleClick){
                if (isZooming){
                    zoomWindow(-1);
                }else{
                    zoomWindow(v.getId());
                }
            }
            if (event.getAction()==MotionEvent.ACTION_UP)
                playSound(v.getId());
            // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming
            // to this listener so the detector can see the second tap.
            return true;
        }
    };

    /**
     * v is -1 to restore the grid or a tile's view id to enlarge it. Enlarging shows that tile's
     * row, hides its partner tile and every other row. Restoring reveals rows by the same setChn
     * thresholds as initMultiChn. Any other id leaves layout and isZooming unchanged.
     */
    private void zoomWindow(int v) {

        switch (v) {
            case -1:
                imageLayoutTop.setVisibility(View.VISIBLE);
                imageLayout01.setVisibility(View.VISIBLE);
                if (setChn>1) imageLayout02.setVisibility(View.VISIBLE);
                if (setChn>2) {
                    imageLayoutBottom.setVisibility(View.VISIBLE);
                    imageLayout03.setVisibility(View.VISIBLE);
                    imageLayout04.setVisibility(View.VISIBLE);
                }
                if (setChn>4) {
                    imageLayoutBottom2.setVisibility(View.VISIBLE);
                    imageLayout05.setVisibility(View.VISIBLE);
                    imageLayout06.setVisibility(View.VISIBLE);
                }
                if (setChn>6) {
                    imageLayoutBottom3.setVisibility(View.VISIBLE);
                    imageLayout07.setVisibility(View.VISIBLE);
                    imageLayout08.setVisibility(View.VISIBLE);
                }
                isZooming = false;
                break;
            // The partner tile 2 is hidden so tile 1 fills the Top row alone, and the three lower
            // rows are hidden.
            case R.id.imageView1:

                imageLayout01.setVisibility(View.VISIBLE);
                imageLayout02.setVisibility(View.GONE);
                imageLayoutTop.setVisibility(View.VISIBLE);
                imageLayoutBottom.setVisibility(View.GONE);
                imageLayoutBottom2.setVisibility(View.GONE);
                imageLayoutBottom3.setVisibility(View.GONE);
                isZooming = true;
                break;
            case R.id.imageView2:
                imageLayout02.setVisibility(View.VISIBLE);
                imageLayoutTop.setVisibility(View.VISIBLE);
                imageLayout01.setVisibility(View.GONE);
                imageLayoutBottom.setVisibility(View.GONE);
                imageLayoutBottom2.setVisibility(View.GONE);
                imageLayoutBottom3.setVisibility(View.GONE);
                isZooming = true;
                break;
            // For the lower tiles the Top row must be hidden too; otherwise tiles 1 and 2 would
            // share the screen with the enlarged tile.
            case R.id.imageView3:
                imageLayout03.setVisibility(View.VISIBLE);
                imageLayoutBottom.setVisibility(View.VISIBLE);
                imageLayout04.setVisibility(View.GONE);
                imageLayoutTop.setVisibility(View.GONE);
                imageLayoutBottom2.setVisibility(View.GONE);
                imageLayoutBottom3.setVisibility(View.GONE);
                isZooming = true;
                break;
            case R.id.imageView4:
                imageLayout04.setVisibility(View.VISIBLE);
                imageLayoutBottom.setVisibility(View.VISIBLE);
                imageLayout03.setVisibility(View.GONE);
                imageLayoutTop.setVisibility(View.GONE);
                imageLayoutBottom2.setVisibility(View.GONE);
                imageLayoutBottom3.setVisibility(View.GONE);
                isZooming = true;
                break;
            case R.id.imageView5:
                imageLayout05.setVisibility(View.VISIBLE);
                imageLayout06.setVisibility(View.GONE);
                imageLayoutBottom2.setVisibility(View.VISIBLE);
                imageLayoutTop.setVisibility(View.GONE);
                imageLayoutBottom.setVisibility(View.GONE);
                imageLayoutBottom3.setVisibility(View.GONE);
                isZooming = true;
                break;
            case R.id.imageView6:
                imageLayout06.setVisibility(View.VISIBLE);
                imageLayout05.setVisibility(View.GONE);
                imageLayoutBottom2.setVisibility(View.VISIBLE);
                imageLayoutTop.setVisibility(View.GONE);
                imageLayoutBottom.setVisibility(View.GONE);
                imageLayoutBottom3.setVisibility(View.GONE);
                isZooming = true;
                break;
            case R.id.imageView7:
                imageLayout07.setVisibility(View.VISIBLE);
                imageLayout08.setVisibility(View.GONE);
                imageLayoutBottom3.setVisibility(View.VISIBLE);
                imageLayoutTop.setVisibility(View.GONE);
                imageLayoutBottom.setVisibility(View.GONE);
                imageLayoutBottom2.setVisibility(View.GONE);
                isZooming = true;
                break;
            case R.id.imageView8:
                imageLayout08.setVisibility(View.VISIBLE);
                imageLayout07.setVisibility(View.GONE);
                imageLayoutBottom3.setVisibility(View.VISIBLE);
                imageLayoutTop.setVisibility(View.GONE);
                imageLayoutBottom.setVisibility(View.GONE);
                imageLayoutBottom2.setVisibility(View.GONE);
                isZooming = true;
                break;
        }
    }

    /**
     * Player 1 exists in both modes, so it needs no null check. Every tile's highlight and the
     * speaker icon are reset. playSoundNum is left as is, so the speaker button later resumes the
     * same tile.
     */
    private void stopAllSound(){

        mRealPlay1.stopSound();
        mVideoImage01.setPadding(0,0,0,0);
        mVideoImage01.setBackgroundColor(getResources().getColor(R.color.common_google_signin_btn_text_light_pressed));
        if (mRealPlay2!=null) {
            mRealPlay2.stopSound();
            mVideoImage02.setPadding(0,0,0,0);
            mVideoImage02.setBackgroundColor(getResources().getColor(R.color.common_google_signin_btn_text_light_pressed));
        }
        if (mRealPlay3!=null) {
            mRealPlay3.stopSound();
            mVideoImage03.setPadding(0,0,0,0);
            mVideoImage03.setBackgroundColor(getResources().getColor(R.color.common_google_signin_btn_text_light_pressed));
        }
        if (mRealPlay4!=null) {
            mRealPlay4.stopSound();
            mVideoImage04.setPadding(0,0,0,0);
            mVideoImage04.setBackgroundColor(getResources().getColor(R.color.common_google_signin_btn_text_light_pressed));
        }
        if (mRealPlay5!=null) {
            mRealPlay5.stopSound();
            mVideoImage05.setPadding(0,0,0,0);
            mVideoImage05.setBackgroundColor(getResources().getColor(R.color.common_google_signin_btn_text_light_pressed));
        }
        if (mRealPlay6!=null) {
            mRealPlay6.stopSound();
            mVideoImage06.setPadding(0,0,0,0);
            mVideoImage06.setBackgroundColor(getResources().getColor(R.color.common_google_signin_btn_text_light_pressed));
        }
        if (mRealPlay7!=null) {
            mRealPlay7.stopSound();
            mVideoImage07.setPadding(0,0,0,0);
            mVideoImage07.setBackgroundColor(getResources().getColor(R.color.common_google_signin_btn_text_light_pressed));
        }
        if (mRealPlay8!=null) {
            mRealPlay8.stopSound();
            mVideoImage08.setPadding(0,0,0,0);
            mVideoImage08.setBackgroundColor(getResources().getColor(R.color.common_google_signin_btn_text_light_pressed));
        }
        ivVoice.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode));
        isSoundPlaying = false;
    }
    /**
     * Maps the touched view id to its tile number and player. Tapping the tile that already owns
     * audio toggles it. Tapping another tile silences all and starts the new one: with audio on
     * tile 2, tapping tile 5 calls stopAllSound, plays 5 and sets playSoundNum to 5.
     */
    private void playSound(int v){

        int playNum = 0;
        RealPlay mRealPlay = null;
        VideoView mVideoImage = null;
        switch (v){
            case R.id.imageView1:
                playNum = 1;
                mRealPlay = mRealPlay1;
                mVideoImage = mVideoImage01;
                break;
            case R.id.imageView2:
                playNum = 2;
                mRealPlay = mRealPlay2;
                mVideoImage = mVideoImage02;
                break;
            case R.id.imageView3:
                playNum = 3;
                mRealPlay = mRealPlay3;
                mVideoImage = mVideoImage03;
                break;
            case R.id.imageView4:
                playNum = 4;
                mRealPlay = mRealPlay4;
                mVideoImage = mVideoImage04;
                break;
            case R.id.imageView5:
                playNum = 5;
                mRealPlay = mRealPlay5;
                mVideoImage = mVideoImage05;
                break;
            case R.id.imageView6:
                playNum = 6;
                mRealPlay = mRealPlay6;
                mVideoImage = mVideoImage06;
                break;
            case R.id.imageView7:
                playNum = 7;
                mRealPlay = mRealPlay7;
                mVideoImage = mVideoImage07;
                break;
            case R.id.imageView8:
                playNum = 8;
                mRealPlay = mRealPlay8;
                mVideoImage = mVideoImage08;
                break;
            default:
                return;
        }
        // When playSoundNum already equals playNum but isSoundPlaying is false, such as after the
        // speaker button silenced it, this branch plays it again.
        if (playSoundNum== playNum){
            if (isSoundPlaying){
                mRealPlay.stopSound();
            }else{
                mRealPlay.playSound();
            }
            isSoundPlaying = !isSoundPlaying;
        }else{
            stopAllSound();
            mRealPlay.playSound();
            playSoundNum = playNum;
            isSoundPlaying = true;
        }

        // The highlight and icon follow the final state, so a toggle off clears this tile's frame
        // as well.
        if (isSoundPlaying){
            mVideoImage.setPadding(1,1,1,1);
            mVideoImage.setBackgroundColor(Color.rgb(10,33,68));
            ivVoice.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode_off));
        }else{
            mVideoImage.setPadding(0,0,0,0);
            mVideoImage.setBackgroundColor(getResources().getColor(R.color.common_google_signin_btn_text_light_pressed));
            ivVoice.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode));
        }
    }
    /**
     * Set only after streams start successfully; only the reconnect button clears it.
     */
    private boolean mIsStartAV = false;

    /**
     * Returns without binding if streams already started or updateServer rejects an empty server
     * or device id. Otherwise player 1 gets channel index 0, the same as the spinner's initial
     * position.
     */
    private void startSingleAV() {

        String mDevIdno = setDevIdno;
        if (mIsStartAV || !updateServer())
            return;

        mRealPlay1.setViewInfo(mDevIdno, mDevIdno, 0, "CH1");
        mRealPlay1.StartAV(false, true);
        mIsStartAV = true;
    }
    /**
     * Calls updateServer before touching any player, then binds each existing player to channel
     * index n-1 with label CHn. mIsStartAV is set only after every StartAV returns; an exception
     * is logged and leaves it false, so a later call starts again from channel index 0.
     */
    protected void startAV(){

        String mDevIdno = setDevIdno;
        if (mIsStartAV)
            return;
        if (!updateServer()) {
            Log.e("eeeee","eeee666");
            return;
        }
        try {
            mRealPlay1.setViewInfo(mDevIdno, mDevIdno, 0, "CH1");
            mRealPlay1.StartAV(false, true);
            // Each player here is non-null exactly when its check passes, because initMultiChn
            // created it under the same setChn threshold.
            if (setChn>1) {
                mRealPlay2.setViewInfo(mDevIdno, mDevIdno, 1, "CH2");
                mRealPlay2.StartAV(false, true);
            }
            if (setChn>2) {
                mRealPlay3.setViewInfo(mDevIdno, mDevIdno, 2, "CH3");
                mRealPlay3.StartAV(false, true);
            }
            if (setChn>3) {
                mRealPlay4.setViewInfo(mDevIdno, mDevIdno, 3, "CH4");
                mRealPlay4.StartAV(false, true);
            }
            if (setChn>4) {
                mRealPlay5.setViewInfo(mDevIdno, mDevIdno, 4, "CH5");
                mRealPlay5.StartAV(false, true);
            }
            if (setChn>5) {
                mRealPlay6.setViewInfo(mDevIdno, mDevIdno, 5, "CH6");
                mRealPlay6.StartAV(false, true);
            }
            if (setChn>6) {
                mRealPlay7.setViewInfo(mDevIdno, mDevIdno, 6, "CH7");
                mRealPlay7.StartAV(false, true);
            }
            if (setChn>7) {
                mRealPlay8.setViewInfo(mDevIdno, mDevIdno, 7, "CH8");
                mRealPlay8.StartAV(false, true);
            }
            mIsStartAV = true;
        }catch (Exception ee){
            Log.e("eeeee","eeee3"+ee.toString());
        }

    }
    /**
     * Players 2 to 8 are null-checked because single mode and small setChn never create them.
     */
    private void stopAV(){

        mRealPlay1.StopAV();
        if (mRealPlay2!=null) { mRealPlay2.StopAV(); }
        if (mRealPlay3!=null) { mRealPlay3.StopAV(); }
        if (mRealPlay4!=null) { mRealPlay4.StopAV(); }
        if (mRealPlay5!=null) { mRealPlay5.StopAV(); }
        if (mRealPlay6!=null) { mRealPlay6.StopAV(); }
        if (mRealPlay7!=null) { mRealPlay7.StopAV(); }
        if (mRealPlay8!=null) { mRealPlay8.StopAV(); }
    }
    @Override
    protected void onDestroy() {
        Log.e("eeeeeee","eeeeeeonDestroy");
        isVideo8Alive = false;
        stopAV();

        NetClient.UnInitialize();

        super.onDestroy();
    }

    /**
     * Returns false with a toast when the server or device id is empty; otherwise it passes the
     * server and port to NetClient.SetDirSvr and returns true. The result only reports that
     * SetDirSvr was called, not that a connection exists. setIP and setDevIdno must be non-null
     * here.
     */
    protected boolean updateServer()
    {
        boolean connected = false;

        String mServer = setIP;
        String mDevIdno = setDevIdno;
        if (mServer.isEmpty() || mDevIdno.isEmpty()) {
            Toast.makeText(getApplicationContext(),
                    "server or devidno is Empty",
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Fallback port: an unparseable or null port extra, such as "abc", fails parseInt, and
            // 6605 is kept.
            int portNum = 6605;
            try {
                portNum = Integer.parseInt(port);
            }catch (Exception e){
                e.printStackTrace();
            }
            NetClient.SetDirSvr(mServer, mServer, portNum, 0);
            connected = true;
        }

        return connected;
    }
}
