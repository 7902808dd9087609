/*
 * Shows one vehicle's recorded route on a Google Map and replays it point by point beside a list
 * of the same rows. The route arrives as parallel string lists in the launching intent's extras.
 * Once the map is ready, setMapLine loads them into the fields, rebuilds the list adapter, draws
 * each point with a connecting line and moves the camera to the first. Playback is driven by a
 * Timer whose task selects list row playIndex once a second on the UI thread; the list's selection
 * listener then calls drawMap, which replaces the single moving marker and advances playIndex. The
 * start button toggles the timer, the stop button and onStop cancel it, and clicking a row jumps
 * to that point.
 */
package com.example.johnny.car360.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.johnny.car360.CustomInfoWindowAdapter;
import com.example.johnny.car360.R;
import com.example.johnny.car360.adpter_Track;
import com.example.johnny.car360.src_carlist;
import com.example.johnny.car360.src_selTrack_sCar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class src_MapsActivity_TrackBack extends FragmentActivity implements
        OnMapReadyCallback,
        BottomNavigationView.OnNavigationItemSelectedListener{
    private GoogleMap mMap;
    private static final String TAG ="src_MapsActivity_TrackB";
    TextView _TextViewTop;
    BottomNavigationView _navigationView1;
    Spinner _Spinner_Map;
    ImageButton imgbtnStart,imgbtnStop,btnBack;
    ListView listviewTxtList;
    RelativeLayout relativeMap;
    /**
     * Parallel per-row lists: index i in every list describes the same recorded point. Latitude,
     * longitude and heading are kept as text and parsed only when drawn. setMapLine replaces these
     * empty lists with the ones from the intent.
     */
    ArrayList<String> getLat=new ArrayList<>();
    ArrayList<String> getLong=new ArrayList<>();
    ArrayList<String> getTime=new ArrayList<>();
    ArrayList<String> getAddress=new ArrayList<>();
    ArrayList<String> getSpeed=new ArrayList<>();
    ArrayList<String> getDir=new ArrayList<>();
    ArrayList<String> getCond=new ArrayList<>();
    String getName="";

    /**
     * Positions built from getLat and getLong in setMapLine and handed to the route polyline.
     */
    ArrayList<LatLng> points;
    /**
     * The one moving playback marker. drawMap removes it before adding the next, so at most one
     * moving car shows on top of the static route markers.
     */
    Marker oldMarker;
    private Boolean isPlaying = false;
    Paint paint;
    Drawable drawMap,drawlist;
    /**
     * Null whenever playback is stopped. stopTime cancels and drops it because a cancelled Timer
     * cannot schedule again, and startTime builds a fresh one.
     */
    Timer t1;
    TimerTask task;

    /**
     * Applies the shared src_carlist.sleepLock flag. Only onCreate calls it here, so a later
     * change to the flag applies only when this screen is next created.
     */
    public void sleepStatus(){
        if(src_carlist.sleepLock){
            Log.e("","  螢幕亮");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            Log.e("","  螢幕 休眠");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_maps_track);
        sleepStatus();
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady, and the route is drawn from there because
        // setMapLine needs mMap.
        mapFragment.getMapAsync(this);
        Log.e("eeee","onCreate執行");

        _navigationView1 = findViewById(R.id.navigationView01);
        _navigationView1.setOnNavigationItemSelectedListener(this);
        // Marks the third menu entry as current. onNavigationItemSelected returns false, so taps
        // never move this check.
        _navigationView1.getMenu().getItem(2).setChecked(true);
        _Spinner_Map=findViewById(R.id.spinner_map);
        ArrayAdapter<CharSequence> nAdapter=ArrayAdapter.createFromResource(this,R.array.value_mapType_list,android.R.layout.simple_spinner_dropdown_item);
        _Spinner_Map.setAdapter(nAdapter);
        _Spinner_Map.setOnItemSelectedListener(new spinnerOnSelect());

        _TextViewTop=findViewById(R.id.textview_Top);
        imgbtnStart=findViewById(R.id.imgBtn_Start);
        imgbtnStop=findViewById(R.id.imgBtn_Stop);
        imgbtnStart.setOnClickListener(btnStartOnClick);
        imgbtnStop.setOnClickListener(btnStopOnClick);
        listviewTxtList=findViewById(R.id.ListView_txtlist);
        relativeMap=findViewById(R.id.relativeLayout1);
        btnBack=findViewById(R.id.btn_back);
        btnBack.setOnClickListener(btnBackOnClick);
        uptxtList();
        // Selection events drive timed playback through listOnSelect; clicks jump straight to one
        // row.
        listviewTxtList.setOnItemSelectedListener(listOnSelect);
        listviewTxtList.setOnItemClickListener(onItemClickListener);
    }

    private void backs(){
        finish();
    }

    /**
     * Builds the list adapter over the current list fields. It runs in onCreate, and again from
     * setMapLine once that has replaced those fields from the intent.
     */
    private void uptxtList(){
        try{
            // The worker thread only posts to the UI thread, where the adapter must be set. The
            // runnable reads the list fields when it runs, not when it is posted.
            Thread t2=new Thread(){
                public void run(){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            trackAdapter=new adpter_Track(src_MapsActivity_TrackBack.this,
                                    getTime,getSpeed,getAddress,getCond,getDir);
                            listviewTxtList.setAdapter(trackAdapter);
                            Log.d("Debug","uptxtList"+getTime.size());
                        }
                    });
                }
            };
            t2.start();
        }catch(Exception ee){
            Log.d("Debug","upError"+ee.toString());
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setMapLine(){
        try{
            // Each extra is a list of strings with one entry per recorded point. A missing bundle
            // throws here, and the catch logs it, leaving the map without a route.
            Bundle bundle=this.getIntent().getExtras();
            getLat = bundle.getStringArrayList("latA");
            getLong = bundle.getStringArrayList("longA");
            getTime = bundle.getStringArrayList("timeA");
            getAddress = bundle.getStringArrayList("addrA");
            getSpeed = bundle.getStringArrayList("spedA");
            getDir = bundle.getStringArrayList("dirA");
            getCond = bundle.getStringArrayList("condA");
            getName = bundle.getString("NameA");
            uptxtList();

            points = new ArrayList<>();
            PolylineOptions lineOptions = new PolylineOptions();
            // Every point gets the same static ic_car00 marker titled with its time; drawMap later
            // adds the moving marker on top of these.
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car00);
            // The loop bound comes from getLat alone, so getLong and getTime must be at least as
            // long. Otherwise get throws, and the catch ends drawing at that point before the line
            // is added.
            for(int ii=0;ii<getLat.size();ii++){
                Double slat = Double.parseDouble(getLat.get(ii));
                Double slong = Double.parseDouble(getLong.get(ii));
                points.add(new LatLng(slat, slong));
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(slat, slong))
                        .title(getTime.get(ii)).icon(icon);
                mMap.addMarker(markerOptions);
            }
            lineOptions.addAll(points);
            lineOptions.width(8);
            lineOptions.color(Color.BLUE);
            lineOptions.geodesic(true);

            if (points != null) {
                mMap.addPolyline(lineOptions);
                // A default pin marks the first point, and the camera moves there at zoom 15. With
                // no points, get(0) throws after the empty line is added, and the catch logs it.
                mMap.addMarker(new MarkerOptions().position(points.get(0)));
                moveMap(points.get(0));
            }
        }catch(Exception eee){
            Log.e("eeeee","eeee"+eee.toString());
        }
        Log.e("eeeeee","eeee繪製線完成");
    }

    private  void startTime(){
        // Reuses a live timer and cancels any earlier task, so a second start never leaves two
        // tasks ticking.
        if(t1==null){
            t1=new Timer();
            Log.d("Debug","t1已開始執行");
        }
        if(task!=null){
            task.cancel();
        }
        task=new myTask();
        try{
            // First tick after one second, then one per second, and each tick plays one row.
            // Scheduling on a cancelled timer throws IllegalStateException, which is logged, and
            // then isPlaying and the icon stay unchanged.
            t1.schedule(task,1000,1000);
            isPlaying=true;
            imgbtnStart.setImageDrawable(ContextCompat.getDrawable(this,android.R.drawable.ic_media_pause));

        }catch (Exception ee){
            Log.d("Debug","err"+ee.toString());
        }
    }

    private  void stopTime(){
        // Cancelling the Timer also discards its scheduled task, so no further row selections are
        // posted. playIndex is left alone, so the next start resumes where playback paused.
        if(t1!=null) {
            t1.cancel();
            t1=null;
            isPlaying=false;

            imgbtnStart.setImageDrawable(ContextCompat.getDrawable(this,android.R.drawable.ic_media_play));
        }
    }
    /**
     * Next row to play. myTask reads it inside its UI-thread runnable, and drawMap and the click
     * handlers write it, also on the UI thread.
     */
    int playIndex=0;
    /**
     * Compass sector 1 to 8 of the last drawn point, used only to pick the icon digit.
     */
    int dirs=1;
    /**
     * Draws playback step ii as the single moving marker and sets playIndex to ii+1, so the next timer
     * tick selects the following row. Parse or index errors are caught and logged, leaving the
     * previous marker in place.
     */
    private void drawMap(int ii){
        try{
            // Fallback icon when the status text contains none of the words checked below.
            int pic=R.mipmap.ic_car01;
            double dir;
            Double slat=Double.parseDouble(getLat.get(ii));
            Double slong=Double.parseDouble(getLong.get(ii));
            LatLng latLng=new LatLng(slat,slong);
            if(!(getLat.equals("0"))){
                dir = Double.parseDouble(getDir.get(ii));
                // Splits the heading in degrees into eight 45-degree sectors centred on 0, 45 and
                // so on up to 315. Example: 100 lies in [67.5, 112.5), so dirs becomes 3; 350, any
                // negative value and anything from 360 up fall to the else branch and give 1.
                if((dir>=22.5)&& (dir<67.5)){
                    dirs=2;
                }else if((dir>=67.5)&& (dir<112.5)){
                    dirs=3;
                }else if((dir>=112.5)&& (dir<157.5)){
                    dirs=4;
                }else if((dir>=157.5)&& (dir<202.5)){
                    dirs=5;
                }else if((dir>=202.5)&& (dir<247.5)){
                    dirs=6;
                }else if((dir>=247.5)&& (dir<292.5)){
                    dirs=7;
                }else if((dir>=292.5)&& (dir<337.5)){
                    dirs=8;
                }else{
                    dirs=1;
                }
                String cond=getCond.get(ii);
                // The status text picks an icon family and the sector picks its last digit. The
                // words are checked in this order, so a status containing two of them takes the
                // earlier one. Example: a status with the second word and dirs 3 gives ic_car13;
                // the fifth family uses the 5x icons.
                if(cond.contains("行駛")){
                    if(dirs==1){
                        pic=R.mipmap.ic_car01;
                    }else if(dirs==2){
                        pic=R.mipmap.ic_car02;
                    }else if(dirs==3){
                        pic=R.mipmap.ic_car03;
                    }else if(dirs==4){
                        pic=R.mipmap.ic_car04;
                    }else if(dirs==5){
                        pic=R.mipmap.ic_car05;
                    }else if(dirs==6){
                        pic=R.mipmap.ic_car06;
                    }else if(dirs==7){
                        pic=R.mipmap.ic_car07;
                    }else if(dirs==8){
                        pic=R.mipmap.ic_car08;
                    }
                }else if(cond.contains("怠速")){
                    if(dirs==1){
                        pic=R.mipmap.ic_car11;
                    }else if(dirs==2){
                        pic=R.mipmap.ic_car12;
                    }else if(dirs==3){
                        pic=R.mipmap.ic_car13;
                    }else if(dirs==4){
                        pic=R.mipmap.ic_car14;
                    }else if(dirs==5){
                        pic=R.mipmap.ic_car15;
                    }else if(dirs==6){
                        pic=R.mipmap.ic_car16;
                    }else if(dirs==7){
                        pic=R.mipmap.ic_car17;
                    }else if(dirs==8){
                        pic=R.mipmap.ic_car18;
                    }
                }else if(cond.contains("超速")){
                    if(dirs==1){
                        pic=R.mipmap.ic_car21;
                    }else if(dirs==2){
                        pic=R.mipmap.ic_car22;
                    }else if(dirs==3){
                        pic=R.mipmap.ic_car23;
                    }else if(dirs==4){
                        pic=R.mipmap.ic_car24;
                    }else if(dirs==5){
                        pic=R.mipmap.ic_car25;
                    }else if(dirs==6){
                        pic=R.mipmap.ic_car26;
                    }else if(dirs==7){
                        pic=R.mipmap.ic_car27;
                    }else if(dirs==8){
                        pic=R.mipmap.ic_car28;
                    }
                }else if(cond.contains("熄火")){
                    if(dirs==1){
                        pic=R.mipmap.ic_car31;
                    }else if(dirs==2){
                        pic=R.mipmap.ic_car32;
                    }else if(dirs==3){
                        pic=R.mipmap.ic_car33;
                    }else if(dirs==4){
                        pic=R.mipmap.ic_car34;
                    }else if(dirs==5){
                        pic=R.mipmap.ic_car35;
                    }else if(dirs==6){
                        pic=R.mipmap.ic_car36;
                    }else if(dirs==7){
                        pic=R.mipmap.ic_car37;
                    }else if(dirs==8){
                        pic=R.mipmap.ic_car38;
                    }
                }else if(cond.contains("停車")){
                    if(dirs==1){
                        pic=R.mipmap.ic_car51;
                    }else if(dirs==2){
                        pic=R.mipmap.ic_car52;
                    }else if(dirs==3){
                        pic=R.mipmap.ic_car53;
                    }else if(dirs==4){
                        pic=R.mipmap.ic_car54;
                    }else if(dirs==5){
                        pic=R.mipmap.ic_car55;
                    }else if(dirs==6){
                        pic=R.mipmap.ic_car56;
                    }else if(dirs==7){
                        pic=R.mipmap.ic_car57;
                    }else if(dirs==8){
                        pic=R.mipmap.ic_car58;
                    }
                }
                String time=getTime.get(ii);
                String address=getAddress.get(ii);
                // The camera follows each step at zoom 16, one level closer than the route
                // overview.
                moveMap2(latLng);
                BitmapDescriptor icon1=BitmapDescriptorFactory.fromResource(pic);
                MarkerOptions markeropt1=new MarkerOptions();
                // The info window shows time and address on two lines, unlike the route markers,
                // which show only the time.
                markeropt1.position(latLng).title(time+"\n"+address).icon(icon1);
                if (oldMarker != null) {
                    oldMarker.remove();
                }
                oldMarker=mMap.addMarker(markeropt1);
                playIndex=ii+1;
                // Reaching the last point ends playback and resets playIndex, so pressing start again
                // plays from the first row.
                if (playIndex >= getLat.size() ) {
                    stopTime();
                    playIndex=0;
                    Log.d("Debug","執行完畢t1線程停止");
                }
            }
        }catch (Exception ee){
            Log.d("Debug","Error_"+ee.toString());
        }

    }

    /**
     * One button both starts and pauses; isPlaying decides which, and each branch swaps the icon.
     */
    private View.OnClickListener btnStartOnClick = new View.OnClickListener(){
        public void onClick(View v) {
            if(isPlaying){
                stopTime();
            }else{
                startTime();
            }
        }
    };

    private View.OnClickListener btnStopOnClick = new View.OnClickListener(){
        public void onClick(View v) {
            // Stop differs from pause by rewinding playIndex to row 0 and scrolling the list back
            // to the top.
            stopTime();
            playIndex=0;
            listviewTxtList.setSelection(playIndex);

        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // setMapLine waits for this callback because it adds markers and the line to mMap.
        mMap = googleMap;
        LatLng Tainan=new LatLng(23.5973,119.8933);
        Log.e("eeee","eeeeMapok");
        setMapLine();
    }

    /**
     * Centres the camera on one point at zoom 15, then adds a titled marker with a snippet through
     * addMarkers.
     */
    private void setUpMap(double slat,double slng,String title,String snippet,int pic) {
        LatLng place=new LatLng(slat,slng);
        moveMap(place);
        addMarkers(place,title,snippet,pic);
    }

    private void moveMap(LatLng latlng){
        CameraPosition cameraposition=new CameraPosition.Builder().
                target(latlng).zoom(15).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraposition));
    }
    private void moveMap2(LatLng latlng){
        CameraPosition cameraposition=new CameraPosition.Builder().
                target(latlng).zoom(16).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraposition));
    }

    private void addMarkers(LatLng latlng,String titles,String snippets,int icons){
        BitmapDescriptor icon=BitmapDescriptorFactory.fromResource(icons);
        MarkerOptions markeroptions =new MarkerOptions();
        markeroptions.position(latlng)
                .title(titles).snippet(snippets).icon(icon);
        // The adapter is set on the whole map, so from this call on it renders the info window of
        // every marker, route markers included.
        CustomInfoWindowAdapter googleAdapter=new CustomInfoWindowAdapter(this);
        mMap.setInfoWindowAdapter(googleAdapter);
        mMap.addMarker(markeroptions);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item){
        // Each handled item opens its screen and finishes this one, so back does not return here.
        // Other item ids do nothing.
        switch (item.getItemId()) {
            case R.id.item1:
                Intent intentCarList = new Intent(this, src_carlist.class);
                startActivity(intentCarList);
                this.finish();
                break;
            case R.id.item3:
                Intent intentAll =new Intent(this,src_MapsActivity_AllCar.class);
                startActivity(intentAll);
                this.finish();
                break;
            case R.id.item4:
                Intent intentTrack=new Intent(this,src_selTrack_sCar.class);
                startActivity(intentTrack);
                this.finish();
                break;
            case R.id.item5:
                Intent intentSetting=new Intent(this,src_Setting.class);
                startActivity(intentSetting);
                this.finish();
                break;
        }
        // Returning false tells BottomNavigationView not to show the tapped item as selected.
        return false;
    }

    adpter_Track trackAdapter;
    private AdapterView.OnItemSelectedListener listOnSelect=new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // This is the playback loop: each timer tick selects row playIndex, and the selection change
            // lands here. drawMap then advances playIndex, so the rows step forward one per second until
            // drawMap stops the timer.
            drawMap(playIndex);
            }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick: "+position);
            stopTime();
            // Clicking a row stops playback and shows that point. drawMap leaves playIndex at position+1,
            // so start resumes from the next row.
            playIndex=position;
            drawMap(playIndex);
        }
    };

    private class spinnerOnSelect implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the order of R.array.value_mapType_list. Position 2 hides the whole
            // map container instead of changing the map type. The type is not set while the map
            // is still loading.
            if(position==0){
                if(mMap != null) mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                relativeMap.setVisibility(View.VISIBLE);
            }else if(position==1){
                if(mMap != null) mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                relativeMap.setVisibility(View.VISIBLE);
            }else if(position==2){
                relativeMap.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private class onclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Only the two text buttons are handled; clicks on any other view fall through.
            switch(v.getId()){
                case R.id.txtBtn1:
                    Toast.makeText(src_MapsActivity_TrackBack.this,"",Toast.LENGTH_SHORT).show();
                    break;

                case R.id.txtBtn2:
                    TextView mm=findViewById(R.id.txtBtn2);
                    break;
            }
        }
    }

    /**
     * Runs on the Timer's own thread, which must not touch views, so it hands the row selection to
     * the UI thread through a short-lived thread and runOnUiThread.
     */
    private class myTask extends TimerTask {
        @Override
        public void run() {
            try{
                Thread t2=new Thread(){
                    public void run(){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // In touch mode a ListView keeps no selected item, so the list
                                // first takes focus to leave touch mode before the selection is
                                // set.
                                listviewTxtList.requestFocusFromTouch();
                                listviewTxtList.setSelection(playIndex);
                            }
                        });
                    }
                };
                t2.start();
            }catch (Exception ex){
                Log.d("Debug","task_"+ex.toString());
            }
        }
    }

    private View.OnClickListener btnBackOnClick=new View.OnClickListener(){
        public void onClick(View v) {
         backs();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on back, then still passes the key to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            backs();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the timer when the screen is hidden so ticks do not keep posting selections.
        // isPlaying resets too, so the button shows play when the screen returns.
        stopTime();
    }
}
