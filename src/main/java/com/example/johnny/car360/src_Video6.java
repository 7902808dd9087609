/*
 * Shows six live video channels of one device in a grid of tiles, with a side drawer for switching
 * a channel's sound and choosing which tiles fill the screen. onCreate reads the device id, server
 * address and a channel from the launching intent. setIni then wires views and listeners, binds
 * one RealPlay per tile and initializes NetClient, and startAV registers the server through
 * updateServer before starting all six streams. Tile taps, drawer menus and sound items only
 * change view visibility, menu items and audio on the existing players. The reconnect button stops
 * every stream and runs startAV again, and onDestroy stops them and shuts NetClient down.
 */
package com.example.johnny.car360;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvonia.gviewer.NetClient;

import net.renvonia.common.play.RealPlay;
import net.renvonia.common.play.VideoView;

public class src_Video6 extends Activity {

    private DrawerLayout drawer;
    private NavigationView NavView;    //定義navigation控制物件
    private Button mButtonReturn, mButtonReConnect;
    /**
     * Tiles 1 to 6; setIni binds each to the RealPlay with the same number, and startAV gives that
     * player channel index tile number minus one.
     */
    private VideoView mVideoImage01, mVideoImage02, mVideoImage03,
                      mVideoImage04, mVideoImage05, mVideoImage06;
    /**
     * Row containers and per-tile containers. The visibility code treats tiles 1 and 2 as sharing
     * imageLayoutTop, tiles 3 and 4 as sharing imageLayoutBottom, and tiles 5 and 6 as sharing
     * imageLayoutBottom2, because each tile hides its partner plus the other two rows.
     */
    private LinearLayout imageLayoutTop,imageLayoutBottom, imageLayoutBottom2,
                         imageLayout01, imageLayout02, imageLayout03,
                         imageLayout04, imageLayout05, imageLayout06;
    /**
     * One player per tile; each is created and bound in setIni, then started in startAV and
     * stopped in onDestroy or on reconnect.
     */
    private RealPlay mRealplay1,mRealplay2,mRealplay3,
                     mRealplay4,mRealplay5,mRealplay6;
    private SharedPreferences mPreferences;
    /**
     * Defaults only; onCreate overwrites both with intent extras before startAV or updateServer
     * reads them.
     */
    public String setIP = "203.0.113.10";
    public String setDevIdno = "91510970";
    int setChn = 0;
    String getIMEI = "", getChn = "", getIP = "";
    /**
     * 0 until a sound item is switched on, then 1 to 6 for the last channel switched on through
     * the drawer; closeCase reads it to know which channel to silence.
     */
    int playSoundNum = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_video6);

        // The intent must carry extras, or this dereference throws. setChn must hold a decimal
        // integer string, or parseInt throws NumberFormatException and the activity fails in
        // onCreate.
        Bundle extras = getIntent().getExtras();
        getIMEI = extras.getString("setIMEI");
        getChn = extras.getString("setChn");
        getIP = extras.getString("setIP");
        setIP=getIP;
        setDevIdno = getIMEI;
        setChn = Integer.parseInt(getChn);
        // setIni must run first: startAV uses the RealPlay objects, the preferences and the
        // NetClient setup that setIni creates.
        setIni();
        startAV();
    }

    private void setIni(){
        drawer = findViewById(R.id.drawer_layout);
        mButtonReturn = findViewById(R.id.button_return);
        mButtonReConnect = findViewById(R.id.button_reConnect);
        mVideoImage01 = findViewById(R.id.imageView1);
        mVideoImage02 = findViewById(R.id.imageView2);
        mVideoImage03 = findViewById(R.id.imageView3);
        mVideoImage04 = findViewById(R.id.imageView4);
        mVideoImage05 = findViewById(R.id.imageView5);
        mVideoImage06 = findViewById(R.id.imageView6);
        imageLayoutTop = findViewById(R.id.imageLayout_top);
        imageLayoutBottom = findViewById(R.id.imageLayout_bottom);
        imageLayoutBottom2 = findViewById(R.id.imageLayout_bottom2);
        imageLayout01 = findViewById(R.id.imageLayout1);
        imageLayout02 = findViewById(R.id.imageLayout2);
        imageLayout03 = findViewById(R.id.imageLayout3);
        imageLayout04 = findViewById(R.id.imageLayout4);
        imageLayout05 = findViewById(R.id.imageLayout5);
        imageLayout06 = findViewById(R.id.imageLayout6);

        mButtonReturn.setOnClickListener(new mBtnReturnOnClick());
        mButtonReConnect.setOnClickListener(new mBtnReConOnClick());
        // All six tiles share one listener class, which tells them apart by view id.
        mVideoImage01.setOnClickListener(new videoImageOnClcik());
        mVideoImage02.setOnClickListener(new videoImageOnClcik());
        mVideoImage03.setOnClickListener(new videoImageOnClcik());
        mVideoImage04.setOnClickListener(new videoImageOnClcik());
        mVideoImage05.setOnClickListener(new videoImageOnClcik());
        mVideoImage06.setOnClickListener(new videoImageOnClcik());

        // Players are constructed with the activity as context and attached to their VideoView
        // before any stream is started.
        mRealplay1= new RealPlay(this);
        mRealplay2= new RealPlay(this);
        mRealplay3= new RealPlay(this);
        mRealplay4= new RealPlay(this);
        mRealplay5= new RealPlay(this);
        mRealplay6= new RealPlay(this);

        this.mRealplay1.setVideoView(this.mVideoImage01);
        this.mRealplay2.setVideoView(this.mVideoImage02);
        this.mRealplay3.setVideoView(this.mVideoImage03);
        this.mRealplay4.setVideoView(this.mVideoImage04);
        this.mRealplay5.setVideoView(this.mVideoImage05);
        this.mRealplay6.setVideoView(this.mVideoImage06);

        // Both text views share one listener that switches on the view id to pick which menu to
        // load into the drawer.
        findViewById(R.id.textView_audio).setOnClickListener(onClickListener);
        findViewById(R.id.textView_maxWindow).setOnClickListener(onClickListener);

        // NetClient is initialized here, before startAV calls updateServer and so SetDirSvr;
        // onDestroy undoes this with UnInitialize after stopping the streams.
        NetClient.Initialize("/mnt/sdcard/");
        // The preferences handle is opened here because updateServer writes the server and device
        // id through it, so it must exist before startAV runs.
        this.mPreferences = getSharedPreferences("com.cmsv6demo", Context.MODE_PRIVATE);
        this.mPreferences.getString("Server", setIP);
        this.mPreferences.getString("DevIDNO", setDevIdno);

        NavView = findViewById(R.id.nav_view);
        NavView.setNavigationItemSelectedListener(new onNavItemSelected());//item的事件處理

    }

    /**
     * Either empty or "IV1" to "IV6": the tile tapped last that has not yet completed a toggle.
     */
    private String thisOnClick = "";
    /**
     * Two taps in a row on the same tile toggle a full-screen view of it. For example, tapping
     * tile 3 sets thisOnClick to "IV3". A second tap sees "IV3", hides tile 4 plus the top and
     * bottom2 rows so tile 3 fills the screen, and resets thisOnClick. Two more taps bring them
     * back.
     */
    private class videoImageOnClcik implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.imageView1:
                    if (thisOnClick.equals("IV1")) {
                        // The partner tile's visibility serves as the toggle state. If a drawer
                        // layout preset already hid the partner, the next double tap restores the
                        // rows instead of hiding them.
                        if (imageLayout02.getVisibility() != View.GONE) {
                            imageLayout02.setVisibility(View.GONE);
                            imageLayoutBottom.setVisibility(View.GONE);
                            imageLayoutBottom2.setVisibility(View.GONE);
                            // Resetting after each toggle means a third tap only re-arms the tile
                            // rather than toggling again.
                            thisOnClick = "";
                        }
                        else {
                            imageLayout02.setVisibility(View.VISIBLE);
                            imageLayoutBottom.setVisibility(View.VISIBLE);
                            imageLayoutBottom2.setVisibility(View.VISIBLE);
                            thisOnClick = "";
                        }
                    }
                    else thisOnClick = "IV1";
                break;
                case R.id.imageView2:
                    if (thisOnClick.equals("IV2")) {
                        if (imageLayout01.getVisibility() != View.GONE) {
                            imageLayout01.setVisibility(View.GONE);
                            imageLayoutBottom.setVisibility(View.GONE);
                            imageLayoutBottom2.setVisibility(View.GONE);
                            thisOnClick = "";
                        }
                        else {
                            imageLayout01.setVisibility(View.VISIBLE);
                            imageLayoutBottom.setVisibility(View.VISIBLE);
                            imageLayoutBottom2.setVisibility(View.VISIBLE);
                            thisOnClick = "";
                        }
                    }
                    else thisOnClick = "IV2";
                break;
                // Tiles 3 and 4 sit in the middle row, so they hide the top and bottom2 rows
                // rather than the bottom one.
                case R.id.imageView3:
                    if (thisOnClick.equals("IV3")) {
                        if (imageLayout04.getVisibility() != View.GONE) {
                            imageLayout04.setVisibility(View.GONE);
                            imageLayoutTop.setVisibility(View.GONE);
                            imageLayoutBottom2.setVisibility(View.GONE);
                            thisOnClick = "";
                        }
                        else {
                            imageLayout04.setVisibility(View.VISIBLE);
                            imageLayoutTop.setVisibility(View.VISIBLE);
                            imageLayoutBottom2.setVisibility(View.VISIBLE);
                            thisOnClick = "";
                        }
                    }
                    else thisOnClick = "IV3";
                break;
                case R.id.imageView4:
                    if (thisOnClick.equals("IV4")) {
                        if (imageLayout03.getVisibility() != View.GONE) {
                            imageLayout03.setVisibility(View.GONE);
                            imageLayoutTop.setVisibility(View.GONE);
                            imageLayoutBottom2.setVisibility(View.GONE);
                            thisOnClick = "";
                        }
                        else {
                            imageLayout03.setVisibility(View.VISIBLE);
                            imageLayoutTop.setVisibility(View.VISIBLE);
                            imageLayoutBottom2.setVisibility(View.VISIBLE);
                            thisOnClick = "";
                        }
                    }
                    else thisOnClick = "IV4";
                break;
                // Tiles 5 and 6 sit in the last row, so they hide the top and bottom rows.
                case R.id.imageView5:
                    if (thisOnClick.equals("IV5")) {
                        if (imageLayout06.getVisibility() != View.GONE) {
                            imageLayout06.setVisibility(View.GONE);
                            imageLayoutTop.setVisibility(View.GONE);
                            imageLayoutBottom.setVisibility(View.GONE);
                            thisOnClick = "";
                        }
                        else {
                            imageLayout06.setVisibility(View.VISIBLE);
                            imageLayoutTop.setVisibility(View.VISIBLE);
                            imageLayoutBottom.setVisibility(View.VISIBLE);
                            thisOnClick = "";
                        }
                    }
                    else thisOnClick = "IV5";
                break;
                case R.id.imageView6:
                    if (thisOnClick.equals("IV6")) {
                        if (imageLayout05.getVisibility() != View.GONE) {
                            imageLayout05.setVisibility(View.GONE);
                            imageLayoutTop.setVisibility(View.GONE);
                            imageLayoutBottom.setVisibility(View.GONE);
                            thisOnClick = "";
                        }
                        else {
                            imageLayout05.setVisibility(View.VISIBLE);
                            imageLayoutTop.setVisibility(View.VISIBLE);
                            imageLayoutBottom.setVisibility(View.VISIBLE);
                            thisOnClick = "";
                        }
                    }
                    else thisOnClick = "IV6";
                break;
            }
        }
    }

    /**
     * The drawer shares one NavigationView between two menus, the sound menu and the layout menu,
     * and swaps them on each tap.
     */
    private View.OnClickListener onClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.textView_audio:

                    // Clearing first keeps items from piling up on repeated taps. Reinflating also
                    // resets every sound item's title and icon to the menu resource, while
                    // playSoundNum keeps its value.
                    NavView.getMenu().clear();
                    NavView.inflateMenu(R.menu.nav_header6);
                    // The sound label toggles the drawer, opening it if closed and closing it if
                    // open.
                    if (!drawer.isDrawerOpen(Gravity.START)) {
                        drawer.openDrawer(Gravity.START);
                    } else {
                        drawer.closeDrawer(Gravity.START);
                    }
                break;
                case R.id.textView_maxWindow:

                    NavView.getMenu().clear();
                    NavView.inflateMenu(R.menu.nav_header_maxwindow6);
                    // The layout label only opens the drawer; tapping it again while the drawer is
                    // open leaves it open.
                    if (!drawer.isDrawerOpen(Gravity.START)) {
                        drawer.openDrawer(Gravity.START);
                    }
                break;
            }
        }
    };

    private class onNavItemSelected implements NavigationView.OnNavigationItemSelectedListener { //navigation item的事件
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()){
                case R.id.nav_playSound1:
                    // For example, when channel 1 shows its "on" title, a tap stops its sound and
                    // writes the "off" title and silent icon back. The next tap takes the else
                    // branch and switches it on again.
                    if (item.getTitle().equals("關閉聲音1")){
                        mRealplay1.stopSound();
                        item.setIcon(android.R.drawable.ic_lock_silent_mode);
                        item.setTitle("開啟聲音1");}
                    else{
                        // closeCase runs before playSound so that the channel switched on earlier
                        // stops and its menu item is reset. Only the latest channel switched on
                        // through this menu keeps playing.
                        closeCase();
                        mRealplay1.playSound();
                        // Recorded after playSound so that a later switch-on of another channel
                        // can find and stop this one.
                        playSoundNum = 1;
                        item.setIcon(android.R.drawable.ic_lock_silent_mode_off);
                        item.setTitle("關閉聲音1");}
                break;
                case R.id.nav_playSound2:
                    if (item.getTitle().equals("關閉聲音2")){
                        mRealplay2.stopSound();
                        item.setIcon(android.R.drawable.ic_lock_silent_mode);
                        item.setTitle("開啟聲音2");}
                    else {
                        closeCase();
                        mRealplay2.playSound();
                        playSoundNum = 2;
                        item.setIcon(android.R.drawable.ic_lock_silent_mode_off);
                        item.setTitle("關閉聲音2");}
                break;
                case R.id.nav_playSound3:
                    if (item.getTitle().equals("關閉聲音3")){
                        mRealplay3.stopSound();
                        item.setIcon(android.R.drawable.ic_lock_silent_mode);
                        item.setTitle("開啟聲音3");}
                    else {
                        closeCase();
                        mRealplay3.playSound();
                        playSoundNum = 3;
                        item.setIcon(android.R.drawable.ic_lock_silent_mode_off);
                        item.setTitle("關閉聲音3");}
                break;
                case R.id.nav_playSound4:
                    if (item.getTitle().equals("關閉聲音4")){
                        mRealplay4.stopSound();
                        item.setIcon(android.R.drawable.ic_lock_silent_mode);
                        item.setTitle("開啟聲音4");}
                    else {
                        closeCase();
                        mRealplay4.playSound();
                        playSoundNum = 4;
                        item.setIcon(android.R.drawable.ic_lock_silent_mode_off);
                        item.setTitle("關閉聲音4");}
                break;
                case R.id.nav_playSound5:
                    if (item.getTitle().equals("關閉聲音5")){
                        mRealplay5.stopSound();
                        item.setIcon(android.R.drawable.ic_lock_silent_mode);
                        item.setTitle("開啟聲音5");}
                    else {
                        closeCase();
                        mRealplay5.playSound();
                        playSoundNum = 5;
                        item.setIcon(android.R.drawable.ic_lock_silent_mode_off);
                        item.setTitle("關閉聲音5");}
                break;
                case R.id.nav_playSound6:
                    if (item.getTitle().equals("關閉聲音6")){
                        mRealplay6.stopSound();
                        item.setIcon(android.R.drawable.ic_lock_silent_mode);
                        item.setTitle("開啟聲音6");}
                    else {
                        closeCase();
                        mRealplay6.playSound();
                        playSoundNum = 6;
                        item.setIcon(android.R.drawable.ic_lock_silent_mode_off);
                        item.setTitle("關閉聲音6");}
                break;
                // Layout presets. Preset 0 makes every tile and row visible again; presets 1 to 6
                // each show one tile and its row and hide its partner and the other two rows.
                case R.id.nav_maxWindow0:
                        imageLayout01.setVisibility(View.VISIBLE);
                        imageLayout02.setVisibility(View.VISIBLE);
                        imageLayout03.setVisibility(View.VISIBLE);
                        imageLayout04.setVisibility(View.VISIBLE);
                        imageLayout05.setVisibility(View.VISIBLE);
                        imageLayout06.setVisibility(View.VISIBLE);
                        imageLayoutTop.setVisibility(View.VISIBLE);
                        imageLayoutBottom.setVisibility(View.VISIBLE);
                        imageLayoutBottom2.setVisibility(View.VISIBLE);
                break;
                // For example, preset 1 shows tile 1 and the top row and hides tile 2 and both
                // lower rows. Tiles 3 to 6 keep their own visibility, but they are out of sight
                // because their rows are gone.
                case R.id.nav_maxWindow1:
                        imageLayout01.setVisibility(View.VISIBLE);
                        imageLayout02.setVisibility(View.GONE);
                        imageLayoutTop.setVisibility(View.VISIBLE);
                        imageLayoutBottom.setVisibility(View.GONE);
                        imageLayoutBottom2.setVisibility(View.GONE);
                break;
                case R.id.nav_maxWindow2:
                        imageLayout02.setVisibility(View.VISIBLE);
                        imageLayoutTop.setVisibility(View.VISIBLE);
                        imageLayout01.setVisibility(View.GONE);
                        imageLayoutBottom.setVisibility(View.GONE);
                        imageLayoutBottom2.setVisibility(View.GONE);
                break;
                case R.id.nav_maxWindow3:
                        imageLayout03.setVisibility(View.VISIBLE);
                        imageLayoutBottom.setVisibility(View.VISIBLE);
                        imageLayout04.setVisibility(View.GONE);
                        imageLayoutTop.setVisibility(View.GONE);
                        imageLayoutBottom2.setVisibility(View.GONE);
                break;
                case R.id.nav_maxWindow4:
                        imageLayout04.setVisibility(View.VISIBLE);
                        imageLayoutBottom.setVisibility(View.VISIBLE);
                        imageLayout03.setVisibility(View.GONE);
                        imageLayoutTop.setVisibility(View.GONE);
                        imageLayoutBottom2.setVisibility(View.GONE);
                break;
                // Presets 5 and 6 keep the last row, imageLayoutBottom2, and hide the top and
                // bottom rows.
                case R.id.nav_maxWindow5:
                        imageLayout05.setVisibility(View.VISIBLE);
                        imageLayout06.setVisibility(View.GONE);
                        imageLayoutBottom2.setVisibility(View.VISIBLE);
                        imageLayoutTop.setVisibility(View.GONE);
                        imageLayoutBottom.setVisibility(View.GONE);
                break;
                case R.id.nav_maxWindow6:
                    imageLayout06.setVisibility(View.VISIBLE);
                    imageLayout05.setVisibility(View.GONE);
                    imageLayoutBottom2.setVisibility(View.VISIBLE);
                    imageLayoutTop.setVisibility(View.GONE);
                    imageLayoutBottom.setVisibility(View.GONE);
                break;
            }
            // Returning false tells NavigationView not to show the tapped item as selected, so the
            // sound items act as toggles rather than a checked choice.
            return false;
        }
    }

    /**
     * Stops sound on the channel recorded in playSoundNum and puts its menu item back to the
     * silent icon and title. A value of 0 matches no case, so nothing happens before the first
     * switch-on.
     */
    private void closeCase() {
        switch (playSoundNum){
            case 1:
                mRealplay1.stopSound();
                // The menu path assumes the sound menu is loaded, with its first top-level item
                // holding a submenu whose items 0 to 5 map to channels 1 to 6. closeCase is
                // reached only from sound items, so that menu is the one inflated.
                NavView.getMenu().getItem(0).getSubMenu().getItem(0).setIcon(android.R.drawable.ic_lock_silent_mode);
                NavView.getMenu().getItem(0).getSubMenu().getItem(0).setTitle("開啟聲音1");
            break;
            case 2:
                mRealplay2.stopSound();
                NavView.getMenu().getItem(0).getSubMenu().getItem(1).setIcon(android.R.drawable.ic_lock_silent_mode);
                NavView.getMenu().getItem(0).getSubMenu().getItem(1).setTitle("開啟聲音2");
            break;
            case 3:
                mRealplay3.stopSound();
                NavView.getMenu().getItem(0).getSubMenu().getItem(2).setIcon(android.R.drawable.ic_lock_silent_mode);
                NavView.getMenu().getItem(0).getSubMenu().getItem(2).setTitle("開啟聲音3");
            break;
            case 4:
                mRealplay4.stopSound();
                NavView.getMenu().getItem(0).getSubMenu().getItem(3).setIcon(android.R.drawable.ic_lock_silent_mode);
                NavView.getMenu().getItem(0).getSubMenu().getItem(3).setTitle("開啟聲音4");
            break;
            case 5:
                mRealplay5.stopSound();
                NavView.getMenu().getItem(0).getSubMenu().getItem(4).setIcon(android.R.drawable.ic_lock_silent_mode);
                NavView.getMenu().getItem(0).getSubMenu().getItem(4).setTitle("開啟聲音5");
            break;
            case 6:
                mRealplay6.stopSound();
                NavView.getMenu().getItem(0).getSubMenu().getItem(5).setIcon(android.R.drawable.ic_lock_silent_mode);
                NavView.getMenu().getItem(0).getSubMenu().getItem(5).setTitle("開啟聲音6");
            break;
        }
    }
    /**
     * Set only after all six StartAV calls return without throwing. The reconnect button sets it
     * back to false.
     */
    private boolean mIsStartAV = false;
    /**
     * Starts all six streams once per connection. The device id is read from setDevIdno at call
     * time, so it reflects the value onCreate took from the intent.
     */
    protected void startAV(){

        String mDevIdno = setDevIdno;

        // Guard against a second start while streams are running; the reconnect button clears the
        // flag before it calls this method again.
        if(mIsStartAV) return;
        // If the server or device id is empty, updateServer shows a toast and returns false; no
        // stream is set up and mIsStartAV stays false.
        if(!updateServer()){
            Log.e("eeeee","eeee666");
            return;
        }

        // Each player gets the same device id in both id arguments, its channel index (0 to 5) and
        // a label (CH1 to CH6) that matches its tile number.
        mRealplay1.setViewInfo(mDevIdno,mDevIdno,0,"CH1");
        mRealplay2.setViewInfo(mDevIdno,mDevIdno,1,"CH2");
        mRealplay3.setViewInfo(mDevIdno,mDevIdno,2,"CH3");
        mRealplay4.setViewInfo(mDevIdno,mDevIdno,3,"CH4");
        mRealplay5.setViewInfo(mDevIdno,mDevIdno,4,"CH5");
        mRealplay6.setViewInfo(mDevIdno,mDevIdno,5,"CH6");
        // If any StartAV throws, the players after it are not started and the flag stays false. A
        // later call, such as a reconnect, then sets up and starts all six again from the first.
        try{
            mRealplay1.StartAV(false, true);
            mRealplay2.StartAV(false, true);
            mRealplay3.StartAV(false, true);
            mRealplay4.StartAV(false, true);
            mRealplay5.StartAV(false, true);
            mRealplay6.StartAV(false, true);
            mIsStartAV = true;
        }catch(Exception ee){
            Log.e("eeeee","eeee3"+ee.toString());
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("eeeeeee","eeeeeeonDestroy");
        mRealplay1.StopAV();
        mRealplay2.StopAV();
        mRealplay3.StopAV();
        mRealplay4.StopAV();
        mRealplay5.StopAV();
        mRealplay6.StopAV();

        NetClient.UnInitialize();
        super.onDestroy();
    }

    /**
     * Stores the server address and device id in preferences and points NetClient at the server.
     * It returns true only when both strings are non-empty.
     */
    protected boolean updateServer(){
        boolean ret = false;

        String server = setIP;
        String devidno = setDevIdno;

        // Both strings must be non-null here, since isEmpty is called on them directly. A null
        // from a missing intent extra would throw rather than show the toast.
        if(server.isEmpty() || devidno.isEmpty())
            Toast.makeText(getApplicationContext(), "server or devidno is empty", Toast.LENGTH_SHORT).show();
        else{ret = true;
            SharedPreferences.Editor localEditor = this.mPreferences.edit();
            localEditor.putString("Server", server);
            localEditor.putString("DevIDNO", devidno);
            // commit writes the preferences synchronously, so they are saved before NetClient is
            // pointed at the server.
            localEditor.commit();
            // The same address is passed for both address arguments; 6605 and 0 are passed through
            // as they stand.
            NetClient.SetDirSvr(server, server, 6605, 0);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {//手機上的返回鍵
        // The back key closes an open drawer first and leaves the activity only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private class mBtnReturnOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Finishing the activity leads to onDestroy, which stops all six streams and
            // uninitializes NetClient.
            src_Video6.this.finish();
        }
    }

    private class mBtnReConOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Reconnect stops every stream, waits 250 ms on the calling thread, then runs the
            // normal start path again with the current server and device id.
            mRealplay1.StopAV();
            mRealplay2.StopAV();
            mRealplay3.StopAV();
            mRealplay4.StopAV();
            mRealplay5.StopAV();
            mRealplay6.StopAV();
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The flag must be cleared here, or startAV would return at its guard and no stream
            // would restart.
            mIsStartAV = false;
            startAV();
        }
    }
}
