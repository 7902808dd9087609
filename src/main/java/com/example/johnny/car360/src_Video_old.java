/*
 * Plays four live video channels of one device at once and lets the user tap a view to enlarge it.
 * onCreate takes the server address, device id and channel from the launching intent. setIni binds
 * the views into three lists that share an index, and startAV opens channel ii on view ii and
 * starts the matching refresh thread. Each UpdateViewThread redraws its view in a loop until
 * onDestroy sets its exit flag, and onDestroy then stops all four streams. The reconnect button
 * stops every stream and calls startAV again.
 */
package com.example.johnny.car360;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvonia.gviewer2.NetClient2;
import com.renvonia.gviewer2.VideoView2;

import java.util.ArrayList;
import java.util.List;

public class src_Video_old extends Activity {
    private Button mButtonReturn,mButtonReConnect,mButtonSound;//返回和連接影像
    private VideoView2 mVideoImage01,mVideoImage02,mVideoImage03,mVideoImage04;//影像
    private LinearLayout imageLayout01,imageLayout02,imageLayout03,imageLayout04;
    private LinearLayout imageLayoutTop,imageLayoutBottom;

    /**
     * One refresh thread per video view. setIni pairs thread N with mVideoImageN by list position,
     * and each thread is started at most once for the life of this activity.
     */
    private UpdateViewThread mUpdateThread01 = new UpdateViewThread();
    private UpdateViewThread mUpdateThread02 = new UpdateViewThread();
    private UpdateViewThread mUpdateThread03 = new UpdateViewThread();
    private UpdateViewThread mUpdateThread04 = new UpdateViewThread();
    /**
     * The three lists are parallel, so index 0 to 3 in each refers to the same channel. setIni
     * therefore adds them in the same order, 01 to 04, and startAV reads all three with one index.
     */
    private List<UpdateViewThread> mUpdateThreadArray = new ArrayList<UpdateViewThread>();
    private List<VideoView2> mVideoImageArray = new ArrayList<VideoView2>();
    private List<LinearLayout> imageLayoutArray = new ArrayList<LinearLayout>();
    /**
     * These are only defaults: onCreate overwrites both from the intent extras before setIni or
     * startAV reads them.
     */
    public String setIP = "203.0.113.10";
    public String setDevIdno = "91510970";
    int setChn = 0;
    String getIMEI = "",getChn = "",getIP = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_car_video);
        // The caller supplies the extras setIMEI, setChn and setIP; getExtras() gives null when an
        // intent carries none, and getString on null would throw.
        Bundle bundle = this.getIntent().getExtras();
        //接收按鈕傳來的字串
        getIMEI = bundle.getString("setIMEI");
        getChn = bundle.getString("setChn");
        getIP = bundle.getString("setIP");
        setIP = getIP;
        setDevIdno = getIMEI;
        // parseInt throws NumberFormatException if setChn is missing or not a plain integer, which
        // ends onCreate before the views are bound.
        setChn = Integer.parseInt(getChn);
        // setIni runs before startAV because startAV walks the lists that setIni fills and relies
        // on the NetClient2 initialisation done there.
        setIni();
        startAV();
    }

    private void setIni(){
        mButtonReturn = findViewById(R.id.button_return);
        mButtonReConnect = findViewById(R.id.button_reConnect);
        mVideoImage01 = findViewById(R.id.imageView1);
        mVideoImage02 = findViewById(R.id.imageView2);
        mVideoImage03 = findViewById(R.id.imageView3);
        mVideoImage04 = findViewById(R.id.imageView4);
        imageLayoutTop = findViewById(R.id.imageLayout_top);
        imageLayoutBottom = findViewById(R.id.imageLayout_bottom);
        imageLayout01 = findViewById(R.id.imageLayout1);
        imageLayout02 = findViewById(R.id.imageLayout2);
        imageLayout03 = findViewById(R.id.imageLayout3);
        imageLayout04 = findViewById(R.id.imageLayout4);
        mButtonSound = findViewById(R.id.btn_Sound);

        mUpdateThreadArray.add(mUpdateThread01);
        mUpdateThreadArray.add(mUpdateThread02);
        mUpdateThreadArray.add(mUpdateThread03);
        mUpdateThreadArray.add(mUpdateThread04);

        mVideoImageArray.add(mVideoImage01);
        mVideoImageArray.add(mVideoImage02);
        mVideoImageArray.add(mVideoImage03);
        mVideoImageArray.add(mVideoImage04);

        imageLayoutArray.add(imageLayout01);
        imageLayoutArray.add(imageLayout02);
        imageLayoutArray.add(imageLayout03);
        imageLayoutArray.add(imageLayout04);

        mButtonReturn.setOnClickListener(new mBtnReturnOnClick());
        mButtonReConnect.setOnClickListener(new mBtnReConOnClick());
        // All four views get separate listener instances, but the tap state lives in the shared
        // thisOnClick field, so a tap on one view affects how the next tap on any view is handled.
        mVideoImage01.setOnClickListener(new videoImageOnClcik());
        mVideoImage02.setOnClickListener(new videoImageOnClcik());
        mVideoImage03.setOnClickListener(new videoImageOnClcik());
        mVideoImage04.setOnClickListener(new videoImageOnClcik());

        // The client library is initialised once per onCreate, before any view calls StartAV. The
        // directory server is given the same address for both address arguments, with port 6605.
        NetClient2.Initialize();
        NetClient2.SetDirSvr(setIP, setIP, 6605, 0);


    }

    /**
     * Can run again from the reconnect button: it reapplies the server, gives each view its info
     * and StartAV again, and starts only threads that are still in state NEW.
     */
    protected void startAV(){
        String server = setIP;
        String devIdno = setDevIdno;
        NetClient2.SetDirSvr(server, server, 6605, 0);
        Log.e("eeeee","eeeee1");
        for(int ii = 0 ; ii<mUpdateThreadArray.size();ii++) {
            if (mUpdateThreadArray.get(ii) != null) {
                try {
                    Log.e("eeeee","eeeee2");
                    // The loop index is the channel number, counted from 0, while the label counts
                    // from 1: ii = 2 opens channel 2 and labels it CH3. Both id arguments are the
                    // device id.
                    mVideoImageArray.get(ii).setViewInfo(devIdno, devIdno, ii, "CH" + (ii+1));//從0開始
                    mVideoImageArray.get(ii).StartAV();
                    mUpdateThreadArray.get(ii).setVideoImage(mVideoImageArray.get(ii));
                    // A Thread can be started only once, and a second start throws
                    // IllegalThreadStateException. On reconnect the thread that is already running
                    // is therefore left alone and keeps refreshing the same view.
                    if (mUpdateThreadArray.get(ii).getState() == Thread.State.NEW)
                        mUpdateThreadArray.get(ii).start();//開始
                    Log.e("eeeee","eeeee3");
                }catch (Exception eee){
                    Log.e("eeeeeeee","eeaaa"+ eee.toString());
                }
            }
        }
    }

    /**
     * Sets every exit flag before stopping the streams so the loops wind down at their next check.
     * A thread already inside updateView or sleep finishes that pass first, which takes up to
     * about 50 ms.
     */
    @Override
    protected void onDestroy() {
        Log.e("eeeeeee","eeeeeeonDestroy");
        mUpdateThread01.setExit(true);
        mUpdateThread02.setExit(true);
        mUpdateThread03.setExit(true);
        mUpdateThread04.setExit(true);
        mUpdateThread01= null;
        mUpdateThread02= null;
        mUpdateThread03= null;
        mUpdateThread04= null;
        mVideoImage01.StopAV();
        mVideoImage02.StopAV();
        mVideoImage03.StopAV();
        mVideoImage04.StopAV();
        super.onDestroy();
    }

    /**
     * Redraws one VideoView2 about every 50 ms, roughly 20 times a second, until setExit(true).
     * setVideoImage has to be called before start, otherwise the first updateView runs on a null
     * view.
     */
    private class UpdateViewThread extends Thread {
        /**
         * volatile so that a setExit from the UI thread is seen by the loop without further
         * locking.
         */
        private volatile boolean isExit = false;
        private boolean isPause = false;
        private VideoView2 mVideoImage;

        public void setExit(boolean b) {
            isExit = b;
        }

        public void setVideoImage(VideoView2 vw){
            mVideoImage = vw;
        }
        public void setPause(boolean b) {
            isPause = b;
        }

        @Override
        public void run() {
            while (!isExit) {
                try {
                    // While paused, the loop skips drawing and only rechecks the flags every 100
                    // ms.
                    if (!isPause) {
                        mVideoImage.updateView();
                        sleep(50);
                    } else {
                        sleep(100);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isExit = true;
        }
        }
    //重新連接影像
    private class mBtnReConOnClick implements View.OnClickListener {
        /**
         * Stops all four streams, waits 250 ms, then reopens them through startAV. The wait runs
         * on the UI thread, so the screen does not respond while it lasts.
         */
        public void onClick(View v) {
            mVideoImage01.StopAV();
            mVideoImage02.StopAV();
            mVideoImage03.StopAV();
            mVideoImage04.StopAV();
            try {
                Thread.sleep(250);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            startAV();
        }
    }

    //返回
    private class mBtnReturnOnClick implements View.OnClickListener {
        public void onClick(View v) {
            src_Video_old.this.finish();
        }
    }

    private class BtnOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            v.getId();
        }
    }

    //ImageView onclick 放大
    private String thisOnClick = "";
    /**
     * Zooms by hiding other views. The first tap on a view only records it in thisOnClick; a
     * second tap on the same view in a row switches the neighbouring view and the other row
     * between GONE and VISIBLE, then clears the record. Example: tap view 1 twice and
     * imageLayout02 plus the bottom row vanish, leaving view 1 alone; two more taps on view 1
     * bring them back. A tap on another view in between just arms that view instead.
     */
    private class videoImageOnClcik implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.imageView1:
                    if(thisOnClick.equals("IV1")){
                        // The neighbour's current visibility decides whether this tap hides or
                        // shows, so the toggle stays in step with what is on screen.
                        if(imageLayout02.getVisibility() != View.GONE){
                            imageLayout02.setVisibility(View.GONE);
                            imageLayoutBottom.setVisibility(View.GONE);
                            thisOnClick = "";
                        }else {
                            imageLayout02.setVisibility(View.VISIBLE);
                            imageLayoutBottom.setVisibility(View.VISIBLE);
                            thisOnClick = "";
                        }
                    }else {
                        thisOnClick = "IV1";
                    }
                    break;
                case R.id.imageView2:
                    if(thisOnClick.equals("IV2")){
                        if(imageLayout01.getVisibility() != View.GONE){
                            imageLayout01.setVisibility(View.GONE);
                            imageLayoutBottom.setVisibility(View.GONE);
                            thisOnClick = "";
                        }else {
                            imageLayout01.setVisibility(View.VISIBLE);
                            imageLayoutBottom.setVisibility(View.VISIBLE);
                            thisOnClick = "";
                        }
                    }else {
                        thisOnClick = "IV2";
                    }
                    break;
                // Views 3 and 4 mirror views 1 and 2, but they hide the top row instead of the
                // bottom one.
                case R.id.imageView3:
                    if(thisOnClick.equals("IV3")){
                        if(imageLayout04.getVisibility() != View.GONE){
                            imageLayout04.setVisibility(View.GONE);
                            imageLayoutTop.setVisibility(View.GONE);
                            thisOnClick = "";
                        }else {
                            imageLayout04.setVisibility(View.VISIBLE);
                            imageLayoutTop.setVisibility(View.VISIBLE);
                            thisOnClick = "";
                        }
                    }else {
                        thisOnClick = "IV3";
                    }
                    break;
                case R.id.imageView4:
                    if(thisOnClick.equals("IV4")){
                        if(imageLayout03.getVisibility() != View.GONE){
                            imageLayout03.setVisibility(View.GONE);
                            imageLayoutTop.setVisibility(View.GONE);
                            thisOnClick = "";
                        }else {
                            imageLayout03.setVisibility(View.VISIBLE);
                            imageLayoutTop.setVisibility(View.VISIBLE);
                            thisOnClick = "";
                        }
                    }else {
                        thisOnClick = "IV4";
                    }
                    break;
            }
        }
    }

    /**
     * Same loop as UpdateViewThread, but fixed to the mVideoImage01 field rather than a passed-in
     * view and sleeping 20 ms, about 50 redraws a second. UpdateViewThread2 to 4 repeat it for
     * views 2 to 4.
     */
    private class UpdateViewThread1 extends Thread {
        private boolean isExit = false;
        private boolean isPause = false;

        public void setExit(boolean b) {
            isExit = b;
        }

        public void setPause(boolean b) {
            isPause = b;
        }

        @Override
        public void run() {
            while (!isExit) {
                try {
                    if (!isPause) {
                        mVideoImage01.updateView();
                        sleep(20);
                    } else {
                        sleep(100);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isExit = true;
        }
    }
    private class UpdateViewThread2 extends Thread {
        private boolean isExit = false;
        private boolean isPause = false;

        public void setExit(boolean b) {
            isExit = b;
        }

        public void setPause(boolean b) {
            isPause = b;
        }

        @Override
        public void run() {
            while (!isExit) {
                try {
                    if (!isPause) {
                        mVideoImage02.updateView();
                        sleep(20);
                    } else {
                        sleep(100);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isExit = true;
        }
    }
    private class UpdateViewThread3 extends Thread {
        private boolean isExit = false;
        private boolean isPause = false;

        public void setExit(boolean b) {
            isExit = b;
        }

        public void setPause(boolean b) {
            isPause = b;
        }

        @Override
        public void run() {
            while (!isExit) {
                try {
                    if (!isPause) {
                        mVideoImage03.updateView();
                        sleep(20);
                    } else {
                        sleep(100);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isExit = true;
        }
    }

    private class UpdateViewThread4 extends Thread {
        private boolean isExit = false;
        private boolean isPause = false;

        public void setExit(boolean b) {
            isExit = b;
        }

        public void setPause(boolean b) {
            isPause = b;
        }

        @Override
        public void run() {
            while (!isExit) {
                try {
                    if (!isPause) {
                        mVideoImage04.updateView();
                        sleep(20);
                    } else {
                        sleep(100);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isExit = true;
        }
    }
}
