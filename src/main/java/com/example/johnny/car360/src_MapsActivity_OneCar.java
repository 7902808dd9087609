/*
 * Shows one vehicle as a single marker on a Google map and refreshes it on a countdown; the
 * vehicle is identified by the device id passed in the "setIMEI" intent extra. onResume starts a
 * one-second Timer. Once the map is ready, its task clears the map and calls WebSer_SelCarInfo
 * each time the countdown reaches zero. That method asks a SOAP service for the car's record on a
 * background thread and splits the comma-separated reply. On the UI thread it then picks a heading
 * and status icon, builds the info text and passes both to setUpMap, which moves the camera and
 * adds the marker. onStop cancels the timer, a bottom bar switches to other screens, and a spinner
 * changes the map type or opens street view at the last received position.
 */
package com.example.johnny.car360;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.johnny.car360.activity.CarStatusActivity;
import com.example.johnny.car360.activity.GoogleMapStreetActivity;
import com.example.johnny.car360.activity.ReportTypeSelectActivity;
import com.example.johnny.car360.activity.src_MapsActivity_AllCar;
import com.example.johnny.car360.activity.src_Setting;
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

import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity is its own map-ready callback and bottom-navigation listener. mMap, nowLatLng and
 * reciprocal are shared between the UI thread and the timer or network threads, and mMap stays
 * null until onMapReady runs.
 */
public class src_MapsActivity_OneCar extends FragmentActivity implements OnMapReadyCallback, BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Log tag used by setUpMap and the network code.
     */
    private static final String TAG ="src_MapsActivity_OneCar";
    /**
     * Set in onMapReady and null before that; the timer task and the spinner listener both check
     * for null before using it.
     */
    private GoogleMap mMap;
    BottomNavigationView _navigationView1;
    View fmap1;
    /**
     * The timer and its task are handled as a pair. setTime starts a timer only while sTimer is
     * null, and onStop cancels both and nulls them, because a cancelled TimerTask cannot be
     * scheduled again.
     */
    Timer sTimer;
    TimerTask task;
    /**
     * Shows the seconds left before the next refresh.
     */
    TextView reciprocalTv;
    /* 倒數計時秒數 */
    int reciprocal = 0;
    /**
     * Map type selector: position 0 is normal, 1 is hybrid and 2 opens street view.
     */
    Spinner _Spinner_Map;
    /**
     * Last map type chosen, 0 or 1. Position 2 never stores here, so onResume can put the spinner
     * back on the previous type after returning from street view.
     */
    private int spinnerSelect = 0;
    /**
     * Position of the latest marker, set by setUpMap. It is null until the first reply arrives,
     * and while null the street view choice is refused.
     */
    private LatLng nowLatLng;
    /**
     * Device id read in onResume. It is sent as the "imei" parameter on each fetch and shown in
     * the info text.
     */
    String getIMEI = "";
    /**
     * Makes moveMap use a fixed close zoom for the first marker only; after that the user's
     * current zoom is kept.
     */
    private boolean isFirstTime = true;//是否第一次進入此頁面

    /**
     * Applies the static src_carlist.sleepLock flag: true keeps the screen on while this window
     * shows, false clears the flag so the device may sleep as usual. It is called only from
     * onCreate, so a later change to the flag takes effect the next time this screen is created.
     */
    public void sleepStatus() {
        if (true == src_carlist.sleepLock) {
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
        setContentView(R.layout.layout_maps_onecar);
        //螢幕休息狀態選擇
        sleepStatus();
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously and calls onMapReady later; until then each timer tick
        // returns without doing anything.
        mapFragment.getMapAsync(this);


        //倒數計時
        reciprocalTv = findViewById(R.id.tvReciprocal);

        //底標
        _navigationView1 = findViewById(R.id.navigationView01);
        // Item taps are routed to onNavigationItemSelected on this activity.
        _navigationView1.setOnNavigationItemSelectedListener(this);
        // Marks the first item as the current screen.
        _navigationView1.getMenu().getItem(0).setChecked(true);

        //用來選擇地圖模式的Spinner
        _Spinner_Map =findViewById(R.id.spinner_map);
        // Entries for the map type spinner; their order must match the positions handled in
        // spinnerOnItemSelect.
        String[] value = getResources().getStringArray(R.array.value_map_type_street);
        //下拉樣式
        ArrayAdapter<String> mapTypeAdapter = new ArrayAdapter<String>(
                src_MapsActivity_OneCar.this,R.layout.myspinner, value);
        // The closed spinner uses the app's own layout, while the dropdown rows use the platform's
        // standard row layout.
        mapTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _Spinner_Map.setAdapter(mapTypeAdapter);//將adapter 添加到spinner中
        // The listener, defined at the end of this class, applies the chosen map type or opens
        // street view.
        _Spinner_Map.setOnItemSelectedListener(new spinnerOnItemSelect());//添加事件Spinner事件監聽
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("eeee", "onResume執行");
        // Reads the device id on every resume, before setTime runs, so the next fetch uses the id
        // from the intent that started this screen.
        getIMEI = getIntent().getExtras().getString("setIMEI");
        // Restores the last map type choice; after street view was picked this puts the spinner
        // back on 0 or 1.
        _Spinner_Map.setSelection(spinnerSelect);
        // Restarts the countdown after onStop cancelled it. If the timer is still running, as when
        // resuming without a stop, setTime does nothing.
        setTime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops refreshing while the screen is not visible. reciprocal is not reset here, so the
        // countdown continues from its current value on the next resume.
        if (null != sTimer) {
            sTimer.cancel();
            sTimer = null;
        }
        // The cancelled task is dropped as well, so setTime builds a new one.
        if (null != task) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Builds the refresh task and schedules it every 1000 ms, with the first tick immediately. The
     * sTimer guard keeps a second timer from running alongside the first. The task is created only
     * when null, so after onStop both the timer and the task are rebuilt.
     */
    private void setTime() {
        if (sTimer == null) {
            if (task == null) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        // Until the map is ready each tick returns without touching reciprocal, so
                        // the countdown begins only once the map exists.
                        if (mMap == null) {
                            return; // 地圖尚未就緒
                        }
                        // Worked example with reciprocalMaxSecond set to 10. The first tick
                        // fetches and sets reciprocal to 10; the next ten ticks show 10 down to 1,
                        // decrementing each time; the eleventh tick fetches again, so refreshes
                        // come 11 seconds apart.
                        if (reciprocal == 0) {
                            // The clear is posted to the UI thread before the fetch even starts.
                            // The new marker is posted later, after the network reply, so the old
                            // marker is removed before the new one is added.
                            src_MapsActivity_OneCar.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    //刪除畫面上的所有標記
                                    mMap.clear();
                                }
                            });

                            //抓取 目前Marker 資訊
                            WebSer_SelCarInfo(getIMEI);
                            // The reset below takes the current static value from src_carlist on
                            // every cycle.
                            Log.e("eeeeee", "定時更新資料");


                            //重新指定時間
                            reciprocal = src_carlist.reciprocalMaxSecond;
                        } else {
                            // Copies the value into a final string because the UI runnable runs
                            // later, after reciprocal has already been decremented on this thread.
                            final String shown = String.valueOf(reciprocal);
                            src_MapsActivity_OneCar.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reciprocalTv.setText(shown);

                                }
                            });
                            reciprocal--;
                        }
                    }
                };
            }
            sTimer = new Timer();
            //1秒執行一次
            sTimer.schedule(task, 0, 1000);
        }
    }

    /**
     * Called once the map is ready to be used; moves the camera to the default position.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored for the timer task, setUpMap and the spinner; from this point the timer task
        // starts counting down.
        mMap = googleMap;
        // Fixed starting camera target shown until the first car position arrives; the zoom is
        // left at the map's default.
        LatLng initialPosition = new LatLng(23.5973, 119.8933);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(initialPosition));
    }



    /**
     * 更新並初始化地圖
     * @param slat 北緯
     * @param slng 東經
     * @param title 標記標題
     * @param sStr 標記內容
     * @param pic 標記圖示
     */
    private void setUpMap(double slat, double slng,String title,final String sStr,int pic) {
        // Runs on the UI thread with the parsed reply. nowLatLng is stored first so that the
        // spinner's street view option uses the latest position.
        Log.d(TAG, "setUpMap: ");

        //現在經緯度
        nowLatLng = new LatLng(slat,slng);
        //移動鏡頭
        moveMap(nowLatLng);
        //加入Maker
        addMarker(nowLatLng,title,sStr,pic);
    }

    /**
     * 移動鏡頭
     * @param latlng 經緯度
     */
    private void moveMap(LatLng latlng) {
        // Keeps the zoom the user currently has. On the first call it is replaced by 19 and
        // isFirstTime is cleared, so later refreshes follow the car without resetting the zoom.
        // For example, if the user zoomed out to 15, the next refresh animates to the new point at
        // zoom 15.
        float zoom = mMap.getCameraPosition().zoom;
        //如果是第一次進入此頁面, 鏡頭就直接放到最大
        if (isFirstTime) {
            zoom = 19.0F;
            isFirstTime = false;
        }
        //移動到點
        CameraPosition cameraposition = new CameraPosition.Builder().zoom(zoom).target(latlng).build();
        // The camera glides to each new position rather than jumping.
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraposition));
    }

    /**
     * icons is a drawable resource id chosen by WebSer_SelCarInfo. The snippet carries the
     * multi-line info text, and the title is passed in empty by setUpMap.
     */
    private void addMarker(LatLng latlng,String titles,String snippets,int icons) {
        //在地圖上新增一點點並顯示經緯度
        //自定義圖片 不要就拿掉
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(icons);
        final MarkerOptions markeroptions = new MarkerOptions();
        markeroptions.position(latlng)
                .title(titles)
                .snippet(snippets)
                .icon(icon);

        //附加訊息面板
        CustomInfoWindowAdapter googleAdapter = new CustomInfoWindowAdapter(this);
        // A new adapter instance bound to this activity is set on the map for every marker that is
        // added.
        mMap.setInfoWindowAdapter(googleAdapter);

        //把標記放到地圖上
        final Marker markSet = mMap.addMarker(markeroptions);
        // Opens the info window right away so the text is visible without tapping the marker.
        markSet.showInfoWindow();
    }

    /**
     * Sends the SOAP request on a new background thread, since network calls are not allowed on
     * the main thread, and returns at once; the reply is applied later on the UI thread. An
     * exception from the call or the split is only logged, so that cycle adds no marker to the
     * already cleared map.
     */
    private void WebSer_SelCarInfo(String gIMEI)
    {
        Log.d("src_MapsActivity_OneCar", "WebSer_SelCarInfo: ");
        Runnable runnable1 = new Runnable()
        {
            @Override
            public void run() {
                try
                {
                    String SOAP_ACTION = "http://tempuri.org/car360_selOneCar";
                    //指定WebService的命名空間和呼叫的方法名稱
                    SoapObject request = new SoapObject("http://tempuri.org/", "car360_selOneCar");
                    //設置需呼叫 WebService 接口需要傳入的參數
                    request.addProperty("imei", gIMEI);

                    //生成調用webService方法的soap請求訊息，該訊息有SoapSerializationEnvelope 物件描敘
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

                    // With dotNet set, ksoap2 encodes the request in the form a .NET web service
                    // expects.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);

                    // The request goes to this fixed endpoint with the action string above.
                    HttpTransportSE ht = new HttpTransportSE("http://203.0.113.10:9997");
                    ht.call(SOAP_ACTION, envelope);
                    // The result's first property holds the car record as one comma-separated
                    // string.
                    final SoapObject response = (SoapObject) envelope.getResponse();

                    //使用response來的資料
                    Log.d(TAG, "car360_selOneCar run: "+response.toString());
                    // The -1 limit keeps trailing empty fields, so indexes up to 20 still exist
                    // when the last values are blank; for example "a,b,," gives four elements
                    // instead of two. Fields used below: 0 device id, 1 plate, 2 satellite time, 3
                    // driver, 4 address, 5 longitude, 6 latitude, 7 speed, 8 power flag, 9 heading
                    // in degrees, 10 voltage, 11 status text, 13 receive time, 14 signal, 15 to 19
                    // temperatures, 20 driver phone.
                    final String [] sss =response.getProperty(0).toString().split(",", -1);
                    Log.d(TAG, "run: "+ response.getProperty(0).toString());
                    Thread t1;
                    // This thread only posts the UI work, because marker and camera calls have to
                    // run on the UI thread.
                    t1=new Thread()
                    {
                        @Override
                        public void run() {
                            src_MapsActivity_OneCar.this.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Default is the north-facing driving icon, kept when the
                                    // status matches none of the values listed below.
                                    int pic=R.mipmap.ic_car01;
                                    String m_direction="";

                                    // The plate from field 1 is used as the name, falling back to
                                    // the device id in field 0 when the plate is blank.
                                    String carName="";
                                    //車牌
                                    carName = sss[1];
                                    //車牌如果沒有則顯示設備號
                                    if(carName.equals(""))
                                        carName = sss[0];

                                    //方向
                                    m_direction = "北";

                                    //得到方位
                                    double Dir = Double.parseDouble(sss[9]);

                                    // dirs numbers eight 45-degree compass sectors, from 1 for
                                    // north clockwise to 8 for northwest. A heading below 22.5 or
                                    // at 337.5 and above matches no branch and stays at 1.
                                    // Example: a heading of 100 falls between 67.5 and 112.5,
                                    // giving 3 and 東.
                                    int dirs=1;
                                    if(Dir>=22.5 && Dir<67.5)
                                    {
                                        m_direction = "東北";
                                        dirs = 2;
                                    }
                                    else if(Dir>=67.5 && Dir<112.5)
                                    {
                                        m_direction = "東";
                                        dirs = 3;
                                    }
                                    else if(Dir>= 112.5 && Dir<157.5)
                                    {
                                        dirs = 4;
                                        m_direction = "東南";
                                    }
                                    else if(Dir>= 157.5 && Dir<202.5)
                                    {
                                        dirs = 5;
                                        m_direction = "南";
                                    }
                                    else if(Dir>= 202.5 && Dir<247.5)
                                    {
                                        dirs = 6;
                                        m_direction = "西南";
                                    }
                                    else  if(Dir>= 247.5 && Dir<292.5)
                                    {
                                        dirs = 7;
                                        m_direction = "西";
                                    }
                                    else if(Dir>= 292.5 && Dir<337.5)
                                    {
                                        dirs = 8;
                                        m_direction = "西北";
                                    }

                                    //狀態  預設是行駛

                                    if(sss[11].equals("行駛"))
                                    {
                                        // For the driving status the icon's last digit equals
                                        // dirs, so dirs 3 gives ic_car03. The chains below follow
                                        // the same pattern, with the tens digit set by the status
                                        // (1, 2, 3 or 5), while lost contact uses ic_car41 for
                                        // every heading.
                                        if(dirs==1)pic = R.mipmap.ic_car01;
                                        else if(dirs==2)pic = R.mipmap.ic_car02;
                                        else if(dirs==3)pic = R.mipmap.ic_car03;
                                        else if(dirs==4)pic = R.mipmap.ic_car04;
                                        else if(dirs==5)pic = R.mipmap.ic_car05;
                                        else if(dirs==6)pic = R.mipmap.ic_car06;
                                        else if(dirs==7)pic = R.mipmap.ic_car07;
                                        else if(dirs==8)pic = R.mipmap.ic_car08;
                                    }
                                    //判斷是否為怠速
                                    if(sss[11].equals("怠速")){
                                        // This is a separate if from the driving check above;
                                        // since each branch compares the same field, one status
                                        // matches at most one branch.
                                        if(dirs==1)
                                            pic = R.mipmap.ic_car11;
                                        else if(dirs==2)
                                            pic = R.mipmap.ic_car12;
                                        else if(dirs==3)
                                            pic = R.mipmap.ic_car13;
                                        else if(dirs==4)
                                            pic = R.mipmap.ic_car14;
                                        else if(dirs==5)
                                            pic = R.mipmap.ic_car15;
                                        else if(dirs==6)
                                            pic = R.mipmap.ic_car16;
                                        else if(dirs==7)
                                            pic = R.mipmap.ic_car17;
                                        else if(dirs==8)
                                            pic = R.mipmap.ic_car18;
                                    }//判斷是否為超速
                                    else if(sss[11].equals("超速"))
                                    {
                                        if(dirs==1)
                                            pic = R.mipmap.ic_car21;
                                        else if(dirs==2)
                                            pic = R.mipmap.ic_car22;
                                        else if(dirs==3)
                                            pic = R.mipmap.ic_car23;
                                        else if(dirs==4)
                                            pic = R.mipmap.ic_car24;
                                        else if(dirs==5)
                                            pic = R.mipmap.ic_car25;
                                        else if(dirs==6)
                                            pic = R.mipmap.ic_car26;
                                        else if(dirs==7)
                                            pic = R.mipmap.ic_car27;
                                        else if(dirs==8)
                                            pic = R.mipmap.ic_car28;
                                    }//判斷是否為熄火
                                    else if(sss[11].equals("熄火"))
                                    {
                                        if(dirs==1)
                                            pic = R.mipmap.ic_car31;
                                        else if(dirs==2)
                                            pic = R.mipmap.ic_car32;
                                        else if(dirs==3)
                                            pic = R.mipmap.ic_car33;
                                        else if(dirs==4)
                                            pic = R.mipmap.ic_car34;
                                        else if(dirs==5)
                                            pic = R.mipmap.ic_car35;
                                        else if(dirs==6)
                                            pic = R.mipmap.ic_car36;
                                        else if(dirs==7)
                                            pic = R.mipmap.ic_car37;
                                        else if(dirs==8)
                                            pic = R.mipmap.ic_car38;
                                    }//判斷是否為停車
                                    else if(sss[11].equals("停車"))
                                    {
                                        if(dirs==1)
                                            pic = R.mipmap.ic_car51;
                                        else if(dirs==2)
                                            pic = R.mipmap.ic_car52;
                                        else if(dirs==3)
                                            pic = R.mipmap.ic_car53;
                                        else if(dirs==4)
                                            pic = R.mipmap.ic_car54;
                                        else if(dirs==5)
                                            pic = R.mipmap.ic_car55;
                                        else if(dirs==6)
                                            pic = R.mipmap.ic_car56;
                                        else if(dirs==7)
                                            pic = R.mipmap.ic_car57;
                                        else if(dirs==8)
                                            pic = R.mipmap.ic_car58;
                                    }//判斷是否為失聯: 各方向都用失聯圖示 ic_car41
                                    else if(sss[11].equals("失聯"))
                                    {
                                        if(dirs==1)
                                            pic = R.mipmap.ic_car41;
                                        else if(dirs==2)
                                            pic = R.mipmap.ic_car41;
                                        else if(dirs==3)
                                            pic = R.mipmap.ic_car41;
                                        else if(dirs==4)
                                            pic = R.mipmap.ic_car41;
                                        else if(dirs==5)
                                            pic = R.mipmap.ic_car41;
                                        else if(dirs==6)
                                            pic = R.mipmap.ic_car41;
                                        else if(dirs==7)
                                            pic = R.mipmap.ic_car41;
                                        else if(dirs==8)
                                            pic = R.mipmap.ic_car41;
                                    }

                                    //沒有定位時使用預設位置
                                    if(sss[6].equals("0")){
                                        // A latitude field of "0" means the record has no
                                        // position. Fixed fallback coordinates and a fixed address
                                        // are written into the array so that both the text and
                                        // setUpMap use them.
                                        sss[6]="24.06939";
                                        sss[5]="120.544483";
                                        sss[4]="範例縣範例鄉測試路1號";
                                    }

                                    // Builds the multi-line marker snippet; the driver, signal and
                                    // voltage parts are added only when non-empty.
                                    StringBuilder sStr = new StringBuilder();
                                    sStr.append("名稱:" + carName);

                                    if (!sss[3].equals("")) {
                                        sStr.append("  司機:" + sss[3]);
                                    }
                                    sStr.append("\n" + "衛星時間:" + sss[2]);
                                    sStr.append("\n" + "接收時間:" + sss[13]);
                                    sStr.append("\n" + "北緯:" + sss[6] + " 東經:" + sss[5]);

                                    if (!sss[14].equals("")) {
                                        sStr.append(" 訊號:" + sss[14]);
                                    }
                                    sStr.append("\n" + "速度:" + sss[7] + " 方向:" + m_direction);

                                    if (!TextUtils.isEmpty(sss[10])) {
                                        sStr.append(" 電壓:" + sss[10]);
                                    }
                                    // Power shows OFF only for the exact string "0"; any other
                                    // value, including an empty one, shows ON.
                                    if (sss[8].equals("0")) {
                                        sStr.append(" 電源:OFF");
                                    } else {
                                        sStr.append(" 電源:ON");
                                    }

                                    // A single temperature in field 15 takes priority. Only when
                                    // it is blank are the four readings in fields 16 to 19 shown,
                                    // on a new line added only if at least one of them is
                                    // non-empty. Example: if only field 16 is "5", this appends a
                                    // newline and 溫度一:5°C.
                                    if (!sss[15].equals("")) {
                                        sStr.append("\n" + "溫度:" + sss[15] + "°C");
                                    } else {

                                        if (!sss[16].equals("") || !sss[17].equals("") || !sss[18].equals("") || !sss[19].equals("")) {
                                            sStr.append("\n");
                                        }

                                        sStr.append(sss[16].equals("") ? "" : "溫度一:" + sss[16] + "°C  ");
                                        sStr.append(sss[17].equals("") ? "" : "溫度二:" + sss[17] + "°C  ");
                                        sStr.append(sss[18].equals("") ? "" : "溫度三:" + sss[18] + "°C  ");
                                        sStr.append(sss[19].equals("") ? "" : "溫度四:" + sss[19] + "°C");
                                    }

                                    sStr.append("\n" + "地址:" + sss[4]);

                                    // Shows the id read from the intent, not field 0 of the reply.
                                    sStr.append("\n設備號:" + getIMEI);
                                    // Unlike the name line, a blank plate here shows a placeholder
                                    // instead of the device id.
                                    if (sss[1].isEmpty()) {
                                        //車牌為空顯示無
                                        sStr.append("\n車牌:" + "無");
                                    } else {
                                        sStr.append("\n車牌:" + sss[1]);
                                    }
                                    if (sss[20].isEmpty()) {
                                        //司機電話為空顯示無
                                        sStr.append("\n司機電話:" + "無");
                                    } else {
                                        sStr.append("\n司機電話:" + sss[20]);
                                    }
                                    //設置地圖(北緯,東經,主字串);
                                    setUpMap(Double.parseDouble(sss[6]), Double.parseDouble(sss[5]), "", sStr.toString(), pic);
                                }//end_Run()
                            });
                        }//end_thread
                    };
                    t1.start();
                }catch (Exception ee)
                {
                    Log.d(TAG, "Exception: "+ee.toString());
                }
            }
        };
        Thread thread = new Thread(runnable1);
        thread.start();
    }
    /**
     * 選擇底標的item
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each handled item opens its screen and finishes this one, so this activity does not stay
        // on the back stack and onStop cancels its timer. An id not listed here does nothing.
        switch (item.getItemId()) {
            case R.id.item1: {
                Intent intentCarList = new Intent(src_MapsActivity_OneCar.this, src_carlist.class);
                startActivity(intentCarList);
                src_MapsActivity_OneCar.this.finish();
                break;
            }//end_case
            case R.id.item3:{
                Intent intentAll = new Intent(src_MapsActivity_OneCar.this, src_MapsActivity_AllCar.class);
                startActivity(intentAll);
                src_MapsActivity_OneCar.this.finish();
                break;
            }//end_case
            case R.id.item4:{
                Intent intentTrack = new Intent(src_MapsActivity_OneCar.this, CarStatusActivity.class);
                startActivity(intentTrack);
                src_MapsActivity_OneCar.this.finish();
                break;
            }//end_case
            case R.id.item6:{

                Intent intent = new Intent(src_MapsActivity_OneCar.this, ReportTypeSelectActivity.class);
                startActivity(intent);
                src_MapsActivity_OneCar.this.finish();
                break;
            }//end_case
            case R.id.item5: {
                Intent intentSetting = new Intent(src_MapsActivity_OneCar.this, src_Setting.class);
                startActivity(intentSetting);
                src_MapsActivity_OneCar.this.finish();
                break;
            }//end_case
        }
        // Returning false tells the bottom bar not to mark the tapped item as selected.
        return false;
    }

    //S 定義Spinner的OnItemSelectedListener事件
    //Spinner事件
    private class spinnerOnItemSelect implements AdapterView.OnItemSelectedListener
    {
        /**
         * Positions follow the order of the value_map_type_street array. Positions 0 and 1 record
         * the choice even when mMap is null, but the map type itself is applied only when the map
         * already exists.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            //地圖尚未就緒時不設定類型
            if(position==0){
                if(mMap != null) mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                spinnerSelect = 0;
            }
            else if(position==1){
                if(mMap != null) mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                spinnerSelect = 1;
            }
            else if(position==2){
                // Street view needs a received position. Without one a toast is shown and the
                // spinner is set back to the previous map type.
                if(nowLatLng == null){
                    Toast.makeText(src_MapsActivity_OneCar.this,"尚未取得訊息",Toast.LENGTH_SHORT).show();
                    _Spinner_Map.setSelection(spinnerSelect);

                }else {
                    // Opens street view at the latest marker position. spinnerSelect keeps its old
                    // value, so onResume later returns the spinner to that map type.
                    Intent intent = new Intent(src_MapsActivity_OneCar.this,GoogleMapStreetActivity.class);
                    intent.putExtra("lat",nowLatLng.latitude);
                    intent.putExtra("lon",nowLatLng.longitude);
                    startActivity(intent);

                }

            }
        }//end_onItemSelected

        /**
         * Nothing needs to change when the selection is cleared.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }//end
}
