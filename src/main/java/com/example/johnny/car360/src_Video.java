/*
 * Shows four live video channels of one device in a 2x2 grid and lets the user change the grid
 * layout and choose which channel's audio plays. onCreate reads the server address, device id and
 * a channel from the launching Intent's extras. setIni then binds the views and creates one
 * RealPlay per VideoView. startAV uses updateServer to save the server and device in
 * SharedPreferences and point NetClient at the server, then starts all four streams. A navigation
 * drawer, refilled with either an audio menu or a layout menu, controls which grid cells are
 * visible and which channel has sound; playSoundNum records the single channel with sound on so
 * closeCase can silence it first. Reconnect and onDestroy both stop all four streams, and
 * onDestroy also uninitializes NetClient.
 */
package com.example.johnny.car360;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.gviewer.NetClient;

import net.renvonia.common.play.RealPlay;
import net.renvonia.common.play.VideoView;

public class src_Video extends Activity {
    private static final String TAG = "src_Video";
    /**
     * Default server address; onCreate overwrites it with the "setIP" extra, and updateServer
     * hands it to NetClient as the directory server.
     */
    public String setIP = "203.0.113.10";
    public String setDevIdno = "91510970";
    /**
     * Parsed with Integer.parseInt in onCreate, so a missing or non-numeric "setChn" extra throws
     * there; startAV binds the fixed channels 0 to 3 instead of reading this value.
     */
    int setChn = 0;
    String getIMEI = "";
    String getChn = "";
    String getIP = "";

    /**
     * One player per grid cell: mRealPlayN renders into mVideoImage0N and plays device channel
     * N-1, as set up in startAV.
     */
    private RealPlay mRealPlay1;
    private RealPlay mRealPlay2;
    private RealPlay mRealPlay3;
    private RealPlay mRealPlay4;
    private DrawerLayout drawer;
    private NavigationView NavView;
    private TextView  textView_audio,textView_window;

    private Button mButtonReturn,mButtonReConnect;
    private VideoView mVideoImage01,mVideoImage02,mVideoImage03,mVideoImage04;
    private LinearLayout imageLayout01,imageLayout02,imageLayout03,imageLayout04,imageLayoutTop,imageLayoutBottom;
    /**
     * 0 when no channel has been given sound, otherwise 1 to 4 for the channel last switched on;
     * closeCase reads it to silence that channel before another starts.
     */
    int playSoundNum = 0;
    /**
     * Tag of the last tapped cell ("IV1" to "IV4"), or empty; a second tap on the same cell
     * toggles the enlarged view.
     */
    private String thisOnClick = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_video);
        // The Activity expects the extras setIMEI, setChn and setIP; if the Intent carries no
        // extras, bundle is null and the next line throws.
        Bundle bundle = this.getIntent().getExtras();
        getIMEI = bundle.getString("setIMEI");
        getChn= bundle.getString("setChn");
        getIP= bundle.getString("setIP");
        // Copies the extras into the set* fields, which startAV and updateServer read.
        setIP = getIP;
        setDevIdno = getIMEI;
        setChn = Integer.parseInt(getChn);
        // setIni must run before startAV, because startAV needs the RealPlay objects and
        // updateServer needs mPreferences, and setIni creates both.
        setIni();
        startAV();
    }

    private void setIni() {
        drawer = findViewById(R.id.drawer_layout);
        mButtonReturn = findViewById(R.id.button_return);
        mButtonReConnect =  findViewById(R.id.button_reConnect);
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
        mButtonReturn.setOnClickListener(new mBtnReturnOnClick());
        mButtonReConnect.setOnClickListener(new mBtnReConOnClick());

        // This listener only logs and returns false, so the touch is not consumed and the click
        // listener below still fires.
        mVideoImage01.setOnTouchListener(videoOnTouchListener);
        mVideoImage01.setOnClickListener(new videoImageOnClcik());
        mVideoImage02.setOnClickListener(new videoImageOnClcik());
        mVideoImage03.setOnClickListener(new videoImageOnClcik());
        mVideoImage04.setOnClickListener(new videoImageOnClcik());
        mRealPlay1 = new RealPlay(this);
        mRealPlay1 = new RealPlay(this);
        mRealPlay2 = new RealPlay(this);
        mRealPlay3 = new RealPlay(this);
        mRealPlay4 = new RealPlay(this);

        // Binds each player to the VideoView it draws into; this must happen before StartAV in
        // startAV.
        mRealPlay1.setVideoView(mVideoImage01);
        mRealPlay2.setVideoView(mVideoImage02);
        mRealPlay3.setVideoView(mVideoImage03);
        mRealPlay4.setVideoView(mVideoImage04);
        // NetClient is initialized before any stream starts; onDestroy pairs this with
        // NetClient.UnInitialize.
        NetClient.Initialize("/mnt/sdcard/");

        // mPreferences must be assigned here, because updateServer writes to it during startAV.
        mPreferences = getSharedPreferences("com.cmsv6demo", Activity.MODE_PRIVATE);	//啟動軟體紀錄
        mPreferences.getString("Server", setIP);
        mPreferences.getString("DevIDNO", setDevIdno);

        NavView = findViewById(R.id.nav_view);
        NavView.setNavigationItemSelectedListener(new onNavItemSelected());
        textView_audio = findViewById(R.id.textView_audio);
        textView_window = findViewById(R.id.textView_maxWindow);
        textView_audio.setOnClickListener(new onTextViewClick());
        textView_window.setOnClickListener(new onTextViewClick());
    }

    /**
     * Both text views swap the drawer's menu before showing it, so one NavigationView shows either
     * the audio items or the layout items. The audio label toggles the drawer open or closed; the
     * window label only opens it.
     */
    private class onTextViewClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.textView_audio:
                    // inflateMenu adds items to the existing menu, so clearing first stops the two
                    // menus from piling up.
                    NavView.getMenu().clear();
                    NavView.inflateMenu(R.menu.nav_header4);
                    if (!drawer.isDrawerOpen(GravityCompat.START)) { //判断是否已打开
                        drawer.openDrawer(GravityCompat.START); //打开drawer
                    }else {
                        drawer.closeDrawer(GravityCompat.START); //关闭drawer
                    }
                    break;
                case R.id.textView_maxWindow:
                    NavView.getMenu().clear();
                    NavView.inflateMenu(R.menu.nav_header_maxwindow4);

                    if (!drawer.isDrawerOpen(GravityCompat.START)) { //判断是否已打开
                        drawer.openDrawer(GravityCompat.START); //打开drawer
                    }
                    break;
            }

        }
    }

    /**
     * Layout items change which cells and rows are visible; sound items turn a channel's audio on
     * or off based on the item's current title. Returning false leaves the item unmarked as
     * selected.
     */
    private class onNavItemSelected implements NavigationView.OnNavigationItemSelectedListener {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                // Restores the full 2x2 grid by showing all four cells and both rows.
                case R.id.nav_maxWindow0:
                    imageLayout01.setVisibility(View.VISIBLE);
                    imageLayout02.setVisibility(View.VISIBLE);
                    imageLayout03.setVisibility(View.VISIBLE);
                    imageLayout04.setVisibility(View.VISIBLE);
                    imageLayoutTop.setVisibility(View.VISIBLE);
                    imageLayoutBottom.setVisibility(View.VISIBLE);
                    break;
                // Going by the pairings here, the top row holds cells 1 and 2 and the bottom row
                // holds 3 and 4. For example, nav_maxWindow1 hides cell 2 and the bottom row, so
                // cell 1 fills the screen.
                case R.id.nav_maxWindow1:
                    imageLayout01.setVisibility(View.VISIBLE);
                    imageLayoutTop.setVisibility(View.VISIBLE);
                    imageLayout02.setVisibility(View.GONE);
                    imageLayoutBottom.setVisibility(View.GONE);
                    break;
                case R.id.nav_maxWindow2:
                    imageLayout02.setVisibility(View.VISIBLE);
                    imageLayoutTop.setVisibility(View.VISIBLE);
                    imageLayout01.setVisibility(View.GONE);
                    imageLayoutBottom.setVisibility(View.GONE);
                    break;
                case R.id.nav_maxWindow3:
                    imageLayout03.setVisibility(View.VISIBLE);
                    imageLayoutBottom.setVisibility(View.VISIBLE);
                    imageLayout04.setVisibility(View.GONE);
                    imageLayoutTop.setVisibility(View.GONE);
                    break;
                case R.id.nav_maxWindow4:
                    imageLayout04.setVisibility(View.VISIBLE);
                    imageLayoutBottom.setVisibility(View.VISIBLE);
                    imageLayout03.setVisibility(View.GONE);
                    imageLayoutTop.setVisibility(View.GONE);
                    break;

                // The title holds the state: it reads "關閉聲音1" only after the else branch has
                // turned sound on, so choosing it then stops the sound. Otherwise closeCase first
                // silences whichever channel had sound, so only one channel plays sound at a time.
                case R.id.nav_playSound1:
                    if (item.getTitle().equals("關閉聲音1")) {
                        mRealPlay1.stopSound();
                        item.setIcon(android.R.drawable.ic_lock_silent_mode);
                        item.setTitle("開啟聲音1");
                    } else {
                        // Must run before playSoundNum is overwritten, because closeCase uses the
                        // old value to find the channel to stop.
                        closeCase();
                        mRealPlay1.playSound();
                        playSoundNum = 1;
                        item.setIcon(android.R.drawable.ic_lock_silent_mode_off);
                        item.setTitle("關閉聲音1");
                    }
                    break;
                case R.id.nav_playSound2:
                    if (item.getTitle().equals("關閉聲音2")) {
                        mRealPlay2.stopSound();
                        item.setIcon(android.R.drawable.ic_lock_silent_mode);
                        item.setTitle("開啟聲音2");
                    } else {
                        closeCase();
                        mRealPlay2.playSound();
                        playSoundNum = 2;
                        item.setIcon(android.R.drawable.ic_lock_silent_mode_off);
                        item.setTitle("關閉聲音2");
                    }
                    break;
                case R.id.nav_playSound3:
                    if (item.getTitle().equals("關閉聲音3")) {
                        mRealPlay3.stopSound();
                        item.setIcon(android.R.drawable.ic_lock_silent_mode);
                        item.setTitle("開啟聲音3");
                    } else {
                        closeCase();
                        mRealPlay3.playSound();
                        playSoundNum = 3;
                        item.setIcon(android.R.drawable.ic_lock_silent_mode_off);
                        item.setTitle("關閉聲音3");
                    }
                    break;
                case R.id.nav_playSound4:
                    if (item.getTitle().equals("關閉聲音4")) {
                        mRealPlay4.stopSound();
                        item.setIcon(android.R.drawable.ic_lock_silent_mode);
                        item.setTitle("開啟聲音4");
                    } else {
                        closeCase();
                        mRealPlay4.playSound();
                        playSoundNum = 4;
                        item.setIcon(android.R.drawable.ic_lock_silent_mode_off);
                        item.setTitle("關閉聲音4");
                    }
                    break;
            }


            // Returning false leaves the item unselected in the drawer, so the same item can be
            // chosen again to toggle.
            return false;
        }
    }

    /**
     * Stops the sound of channel playSoundNum and resets its menu item to the "on" title and
     * silent icon. The item is found at sub-menu index playSoundNum-1 under top-level item 0,
     * which assumes the audio menu is inflated. For example, with sound on channel 2, choosing
     * sound 3 stops mRealPlay2 and resets sub-item 1, then the caller sets playSoundNum to 3.
     * playSoundNum itself is not reset here.
     */
    private void closeCase(){
        switch (playSoundNum){
            case 1:
                mRealPlay1.stopSound();
                NavView.getMenu().getItem(0).getSubMenu().getItem(0).setIcon(android.R.drawable.ic_lock_silent_mode);
                NavView.getMenu().getItem(0).getSubMenu().getItem(0).setTitle("開啟聲音1");
                break;
            case 2:
                mRealPlay2.stopSound();
                NavView.getMenu().getItem(0).getSubMenu().getItem(1).setIcon(android.R.drawable.ic_lock_silent_mode);
                NavView.getMenu().getItem(0).getSubMenu().getItem(1).setTitle("開啟聲音2");
                break;
            case 3:
                mRealPlay3.stopSound();
                NavView.getMenu().getItem(0).getSubMenu().getItem(2).setIcon(android.R.drawable.ic_lock_silent_mode);
                NavView.getMenu().getItem(0).getSubMenu().getItem(2).setTitle("開啟聲音3");
                break;
            case 4:
                mRealPlay4.stopSound();
                NavView.getMenu().getItem(0).getSubMenu().getItem(3).setIcon(android.R.drawable.ic_lock_silent_mode);
                NavView.getMenu().getItem(0).getSubMenu().getItem(3).setTitle("開啟聲音4");
                break;
            default:
                break;
        }
    }

    /**
     * Only logs; returning false lets the click listener on mVideoImage01 still receive the tap.
     */
    View.OnTouchListener videoOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(TAG, "onTouch: videoOnTouchListener");
            return false;
        }
    };

    /**
     * Detects a repeated tap on the same cell using thisOnClick. The first tap only records the
     * cell's tag; a second tap on the same cell toggles its partner cell and the other row, then
     * clears the tag. Tapping a different cell replaces the tag, so the count starts over.
     * Example: tapping imageView1 twice hides imageLayout02 and the bottom row; two more taps show
     * them again.
     */
    private class videoImageOnClcik implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: DoubleTouch" + thisOnClick);
            switch (v.getId()){
                case R.id.imageView1:
                    if (thisOnClick.equals("IV1")){
                        if (imageLayout02.getVisibility() != View.GONE) {
                            imageLayout02.setVisibility(View.GONE);
                            imageLayoutBottom.setVisibility(View.GONE);
                            thisOnClick = "";
                            Log.e("eeee","放大");
                            // These breaks leave the switch, so no case falls through to the next
                            // cell.
                            break;
                        }else {
                            imageLayout02.setVisibility(View.VISIBLE);
                            imageLayoutBottom.setVisibility(View.VISIBLE);
                            thisOnClick = "";
                            Log.e("eeee","縮小");
                            break;
                        }
                    }else{
                        thisOnClick = "IV1";
                        break;
                    }

                // Same as cell 1, mirrored: cell 2 enlarges by hiding cell 1 and the bottom row.
                case R.id.imageView2:
                    if (thisOnClick.equals("IV2")){
                        if (imageLayout01.getVisibility() != View.GONE) {
                            imageLayout01.setVisibility(View.GONE);
                            imageLayoutBottom.setVisibility(View.GONE);
                            thisOnClick = "";
                            break;
                        }else {
                            imageLayout01.setVisibility(View.VISIBLE);
                            imageLayoutBottom.setVisibility(View.VISIBLE);
                            thisOnClick = "";
                            break;
                        }
                    }else{
                        thisOnClick = "IV2";
                        break;
                    }
                // Bottom-row cells enlarge by hiding their partner cell and the top row.
                case R.id.imageView3:
                    if (thisOnClick.equals("IV3")){
                        if (imageLayout04.getVisibility() != View.GONE) {
                            imageLayout04.setVisibility(View.GONE);
                            imageLayoutTop.setVisibility(View.GONE);
                            thisOnClick = "";
                            break;
                        }else {
                            imageLayout04.setVisibility(View.VISIBLE);
                            imageLayoutTop.setVisibility(View.VISIBLE);
                            thisOnClick = "";
                            break;
                        }
                    }else{
                        thisOnClick = "IV3";
                        break;
                    }
                case R.id.imageView4:
                    if (thisOnClick.equals("IV4")){
                        if (imageLayout03.getVisibility() != View.GONE) {
                            imageLayout03.setVisibility(View.GONE);
                            imageLayoutTop.setVisibility(View.GONE);
                            thisOnClick = "";
                            break;
                        }else {
                            imageLayout03.setVisibility(View.VISIBLE);
                            imageLayoutTop.setVisibility(View.VISIBLE);
                            thisOnClick = "";
                            break;
                        }
                    }else{
                        thisOnClick = "IV4";
                        break;
                    }
            }

        }
    }

    /**
     * finish ends the Activity, and onDestroy then stops the streams and NetClient.
     */
    private class mBtnReturnOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Reconnect: stops all four streams, waits 250 ms, then clears mIsStartAV so the guard in
     * startAV lets the streams start again.
     */
    private class mBtnReConOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mRealPlay1.StopAV();
            mRealPlay2.StopAV();
            mRealPlay3.StopAV();
            mRealPlay4.StopAV();

            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Without this reset, startAV would return at once once a previous start had
            // succeeded.
            mIsStartAV = false;
            startAV();
        }
    }

    @Override
    protected void onDestroy(){
        Log.e("eeeeeee","eeeeeeonDestroy");
        // Streams are stopped before NetClient.UnInitialize, so no player is running when the
        // client shuts down.
        mRealPlay1.StopAV();
        mRealPlay2.StopAV();
        mRealPlay3.StopAV();
        mRealPlay4.StopAV();
        NetClient.UnInitialize();
        super.onDestroy();
    }


    /**
     * Set true only after all four StartAV calls return without an exception; it blocks a second
     * start until reconnect clears it.
     */
    private boolean mIsStartAV = false;
    protected void startAV()
    {
        String strDevID = setDevIdno;
        if(mIsStartAV) return;

        if(this.updateServer())
        {
            // Each player gets the device id twice, a channel index from 0 to 3, and a label.
            mRealPlay1.setViewInfo(strDevID, strDevID, 0, "CH1");
            mRealPlay2.setViewInfo(strDevID, strDevID, 1, "CH2");
            mRealPlay3.setViewInfo(strDevID, strDevID, 2, "CH3");
            mRealPlay4.setViewInfo(strDevID, strDevID, 3, "CH4");

            try
            {
                // If any call throws, the later ones are skipped and mIsStartAV stays false, so
                // reconnect can retry the whole set.
                mRealPlay1.StartAV(false, true);
                mRealPlay2.StartAV(false, true);
                mRealPlay3.StartAV(false, true);
                mRealPlay4.StartAV(false, true);

                mIsStartAV = true;
            }
            catch(Exception ee)
            {
                Log.e("eeeee", "eeee3"+ee.toString());
            }
        }
        else
        {
            Log.e("eeeee","eeee666");
        }
    }

    private SharedPreferences mPreferences;
    /**
     * Refuses to continue when the server or device id is empty and shows a toast. Otherwise it
     * saves both values and gives the server to NetClient as the directory server on port 6605.
     * startAV starts streams only when this returns true.
     */
    protected boolean updateServer()
    {
        String mCMSServer = setIP;
        String mDevIDNO = setDevIdno;

        // Bundle.getString returns null for a missing key, so an absent extra throws here instead
        // of taking this branch.
        if (mCMSServer.isEmpty() || mDevIDNO.isEmpty())
        {
            Toast.makeText(getApplicationContext(), "server or devidno is empty", Toast.LENGTH_SHORT).show();

            return false;
        }

        SharedPreferences.Editor localEditor = mPreferences.edit();
        localEditor.putString("Server", mCMSServer);
        localEditor.putString("DevIDNO", mDevIDNO);
        // commit writes synchronously, so the values are saved before SetDirSvr runs.
        localEditor.commit();
        NetClient.SetDirSvr(mCMSServer, mCMSServer, 6605, 0);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only when the drawer is closed does it leave the
        // Activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) { //先关闭边栏
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
