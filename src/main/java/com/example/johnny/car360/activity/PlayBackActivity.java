/*
 * Sets the keep-screen-on flag from the shared sleepLock setting. It then initializes NetClient,
 * builds a RealPlay bound to the layout's VideoView, and labels it with the device id and channel.
 * Finally it starts playback from the raw record and its length.
 */
package com.example.johnny.car360.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.example.johnny.car360.R;
import com.example.johnny.car360.src_carlist;
import com.renvonia.gviewer.NetClient;

import net.renvonia.common.play.RealPlay;
import net.renvonia.common.play.VideoView;

/**
 * Plays one recording chosen in PlayBackSelectTimeActivity. "File" holds the raw search record of
 * the recording and "Length" its length.
 */
public class PlayBackActivity extends AppCompatActivity {
    private RealPlay mRealPlay;

    /**
     * Adds FLAG_KEEP_SCREEN_ON while src_carlist.sleepLock is true and clears it otherwise, so the
     * window follows the app-wide setting each time onCreate runs.
     */
    public void sleepStatus() {
        //====螢幕休眠===//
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
        setContentView(R.layout.activity_play_back);
        sleepStatus();

        Intent intent = getIntent();
        String devIdno = intent.getStringExtra("DevIDNO");
        byte[] file = intent.getByteArrayExtra("File");
        // Missing extras give a length and a channel of 0.
        int length = intent.getIntExtra("Length", 0);
        int chn = intent.getIntExtra("setChn", 0);

        NetClient.Initialize("/mnt/sdcard/");
        mRealPlay = new RealPlay(this);
        mRealPlay.setVideoView((VideoView) findViewById(R.id.videoView));
        // The label counts from 1, so channel 0 shows as "CH1".
        mRealPlay.setViewInfo(devIdno, devIdno, chn, "CH" + (chn + 1));
        mRealPlay.StartPlayBack(file, length);
    }

    @Override
    protected void onDestroy() {
        // The stream is stopped before NetClient is uninitialized, as on the live video screens.
        mRealPlay.StopAV();
        NetClient.UnInitialize();
        super.onDestroy();
    }
}
