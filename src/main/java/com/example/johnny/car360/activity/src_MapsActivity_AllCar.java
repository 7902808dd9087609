/*
 * Shows every vehicle of the logged-in account as a marker on a Google map and refreshes the
 * markers on a countdown. Each onResume checks the stored credentials with a SOAP login call on a
 * background thread. An "OK" reply starts a one-second Timer, unless onStop has set stopped in the
 * meantime; any other reply sends the user to src_Setting. Each tick either shows and decrements
 * reciprocal, or at zero clears the map, fetches the car list and resets the countdown from
 * src_carlist.reciprocalMaxSecond. Each car record is a comma-separated string: its heading and
 * status fields choose the icon, and its other fields build the marker text.
 */
package com.example.johnny.car360.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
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

import com.example.johnny.car360.CustomInfoWindowAdapter;
import com.example.johnny.car360.R;
import com.example.johnny.car360.src_carlist;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class src_MapsActivity_AllCar extends FragmentActivity implements OnMapReadyCallback,BottomNavigationView.OnNavigationItemSelectedListener{

    private static final String TAG = "src_MapsActivity_AllCar";
    private GoogleMap mMap;
    BottomNavigationView _navigationView1;
    Spinner _Spinner_Map;
    TextView reciprocalTv ;
    // 更新計時
    Timer sTimer = new Timer();
    /**
     * Seconds left before the next refresh, read and written only inside task. It starts at 0, so
     * the first tick after the map is ready fetches immediately.
     */
    int reciprocal = 0;
    // onStop 後才到的登入回覆不啟動計時
    boolean stopped = false;
    /**
     * Keeps the screen on while src_carlist.sleepLock is true and clears the flag otherwise.
     * onCreate calls it last, after the flag has been loaded from preferences.
     */
    public void sleepStatus(){
        if(src_carlist.sleepLock){
            Log.e("", "  螢幕亮");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else {
            Log.e("","  螢幕 休眠");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_maps_onecar);
        // 取得休眠狀態
        SharedPreferences settings01 = getSharedPreferences("car360_Login", MODE_PRIVATE);
        // Defaults to true when no "sleep" key is stored, so the screen stays on unless the
        // setting says otherwise.
        src_carlist.sleepLock = settings01.getBoolean("sleep",true);
        Log.e("", " 休眠模式  的狀態 :=========================== " + src_carlist.sleepLock);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // mMap stays null until onMapReady runs. Until then the timer task and the spinner
        // listener skip all map work.
        mapFragment.getMapAsync(this);
        // 設定 文字元件
        reciprocalTv = findViewById(R.id.tvReciprocal);
        // 設定 導航 Menu item
        _navigationView1 = findViewById(R.id.navigationView01);
        _navigationView1.setOnNavigationItemSelectedListener(src_MapsActivity_AllCar.this);
        // Checks the menu item at index 1 so the bar shows it as selected when this screen opens.
        _navigationView1.getMenu().getItem(1).setChecked(true);
        // 設定類別
        _Spinner_Map = findViewById(R.id.spinner_map);
        // Position 0 of R.array.value_mapType maps to the normal map type and position 1 to hybrid
        // in spinnerOnSelectItem.
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(
                        this,	// Context
                        R.layout.myspinner,	//自定義顯示的樣式
                        getResources().getStringArray(R.array.value_mapType));	//項目的內容
        //選單展開後的內容
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //將內容加入
        _Spinner_Map.setAdapter(adapter);
        //設定選單選取後的監聽器
        _Spinner_Map.setOnItemSelectedListener(new spinnerOnSelectItem());
        // 設定休眠模式
        sleepStatus();
    }
    protected void onResume(){
        super.onResume();
        // Cleared before the login call so that a reply arriving after this resume is allowed to
        // start the timer.
        stopped = false;
        // The refresh timer is never started directly; only an "OK" reply from this call starts
        // it.
        WebSer_selLogin();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Set before cancelling so that a login reply still in flight, handled later on the UI
        // thread, will not restart the timer.
        stopped = true;
        if(sTimer != null){
            sTimer.cancel();
            // Nulled because a cancelled java.util.Timer rejects new tasks; setTime builds a fresh
            // one.
            sTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancels any live timer and schedules a new wrapper task with no delay and a 1000 ms period.
     * A new wrapper is needed each time because a TimerTask instance can be scheduled only once.
     * The wrapper delegates to the shared task, and reciprocal is not reset, so after a restart
     * the countdown resumes where it stopped.
     */
    private void setTime(){
        // 計時器可能已在 onStop 取消，重新建立後再排程
        if(sTimer != null){
            sTimer.cancel();
        }
        sTimer = new Timer();
        sTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, 0, 1000);

    }
    /**
     * Runs on the Timer thread once a second. Example with reciprocalMaxSecond = 30: a tick at 0
     * fetches and sets 30. The next 30 ticks display 30 down to 1, then the following tick fetches
     * again. A fetch therefore happens every 31 seconds, and the text never shows 0.
     */
    TimerTask task = new TimerTask(){
        @Override
        public void run() {
            // Returns without touching reciprocal, so the first fetch waits until the map exists.
            if(mMap == null){
                return; // 地圖尚未就緒
            }
            if(reciprocal == 0){
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Posted to the UI thread before the fetch thread starts. Its markers are
                        // posted later, and the UI queue runs posts in order, so old markers are
                        // removed before new ones appear.
                        mMap.clear();// 清除 Marker
                    }
                });
                WebSer_SelCarInfo(src_carlist.login_user); // 查詢 線上車輛 位置 資訊
                Log.e("eeeeee", "定時更新資料");
                reciprocal = src_carlist.reciprocalMaxSecond;
            }else {
                // UI 顯示 倒數計時
                final String shown = String.valueOf(reciprocal);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reciprocalTv.setText(shown);
                    }
                });
                reciprocal--;
            }
        }
    };
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // From here on, the timer task and the spinner listener can act on the map.
        mMap = googleMap;
        LatLng initialPosition = new LatLng(20.1111, 122.2222);
        // The camera jumps instantly to this position, then moveMap animates to the second one at
        // zoom 8.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(initialPosition));
        // 預設位置
        LatLng Chiayi_city = new LatLng(23.50093,120.88512);
        moveMap(Chiayi_city);
    }
    /**
     * Callers pass an empty title, so all the visible text travels in the snippet.
     */
    private void setUpMap(double slat, double slng,String title,String snippet,int pic) {
        LatLng newLatLng = new LatLng(slat,slng);
        addMarker(newLatLng,title,snippet,pic);//程式碼會另外寫一個加入（更換）標記方法_addMarker
    }
    //移動地圖到指定位置
    private void moveMap(LatLng latlng) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latlng)    // Sets the center of the map to location user
                .zoom(8)                   // Sets the zoom
                .build();
        //使用動畫
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
    //更換地圖標記位置
    private void addMarker(LatLng latlng, String titles,String snippets,int icons) {

        // icons is a mipmap resource id chosen per record in WebSer_SelCarInfo.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(icons);

        //新增Marker option
        MarkerOptions markeroptions = new MarkerOptions();
        markeroptions.position(latlng) // 設定中心位置
                .title(titles) // 設定 Marker 內容 名稱
                .snippet(snippets).icon(icon);

        //  建立自訂 infoWindow 物件
        CustomInfoWindowAdapter googleAdapter = new CustomInfoWindowAdapter(src_MapsActivity_AllCar.this);
        // 設置 infoWindow 樣式
        mMap.setInfoWindowAdapter(googleAdapter);

        //加入(更換)標記
        mMap.addMarker(markeroptions);
    }

    //region  ＝＝＝＝＝＝＝＝＝([ 　　　根據帳號 查詢 線上車輛 資訊 　])＝＝＝＝＝＝＝＝＝
    // 找群組車輛資料
    private void WebSer_SelCarInfo(final String loginUs) {
        Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                try {
                    SoapObject request = new SoapObject("http://tempuri.org/","car360_selCarList");
                    request.addProperty("user",loginUs);
                    SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    // Makes ksoap2 serialize the request in the form a .NET web service expects.
                    soapEnvelope.dotNet = true;
                    soapEnvelope.setOutputSoapObject(request);
                    HttpTransportSE ht = new HttpTransportSE("http://203.0.113.10:9997");
                    ht.call("http://tempuri.org/car360_selCarList",soapEnvelope);
                    SoapObject response = (SoapObject)soapEnvelope.getResponse();
                    int sNum = response.getPropertyCount();
                    for(int ii=0;ii<sNum;ii++)
                    {
                        // The limit -1 keeps trailing empty fields so indexes stay fixed; for
                        // example "a,b,," gives 4 elements, not 2. The fields read, by the labels
                        // they get, are: 0 device id, 1 plate, 2 satellite time, 3 driver, 4
                        // address, 5 longitude, 6 latitude, 7 speed, 8 power, 9 heading, 10
                        // voltage, 11 status, 20 receive time, 22 signal and 31 driver phone.
                        final String[] sss = response.getProperty(ii).toString().split(",", -1);
                        // The thread only posts to the UI thread; map calls must run there, and
                        // the captured sss array carries the record.
                        new Thread() {
                            public void run(){
                                // 更新到主程序界面去的
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Falls back to the device id when the plate field is
                                        // empty.
                                        String carName = sss[1];
                                        if(carName.equals("")){
                                            carName = sss[0];
                                        }
                                        //   根據方位角 取得方向  ( 1=正北 2=東北 3=正東 4=東南 5=正南 6=西南 7=正西 8=西北 )
                                        String m_direction = "北";
                                        // Heading in degrees; without a matching range it stays
                                        // north with dirs 1.
                                        double Dir = Double.parseDouble(sss[9]);
                                        int dirs = 1 ;
                                        // Each range is a 45-degree sector centred on a compass
                                        // point. Values below 22.5, at or above 337.5, negative,
                                        // or 360 and beyond all keep north. Example: 100 falls in
                                        // 67.5 to 112.5, giving east and dirs 3.
                                        if(Dir>=22.5 && Dir<67.5) {
                                            m_direction = "東北";
                                            dirs = 2 ;
                                        }else if(Dir>=67.5 && Dir<112.5) {
                                            m_direction = "東";
                                            dirs = 3 ;
                                        }else if(Dir>=112.5 && Dir<157.5) {
                                            dirs = 4 ;
                                            m_direction = "東南";
                                        }else if(Dir>=157.5 && Dir<202.5) {
                                            dirs = 5 ;
                                            m_direction = "南";
                                        }else if(Dir>=202.5 && Dir<247.5) {
                                            dirs = 6 ;
                                            m_direction = "西南";
                                        }else if(Dir>=247.5 && Dir<292.5) {
                                            dirs = 7 ;
                                            m_direction = "西";
                                        }else if(Dir>=292.5 && Dir<337.5) {
                                            dirs = 8 ;
                                            m_direction = "西北";
                                        }
                                        // The status text chooses the icon family and dirs picks
                                        // the heading within it. A status that matches none of the
                                        // checks keeps ic_car01 whatever the heading.
                                        int pic = R.mipmap.ic_car01;// 此為預設圖示
                                        // 設定標示圖片 // 正北 1 ~ 西北 8  8種方向
                                        if(sss[11].contains("行駛")){  // A 行駛中
                                            if(dirs == 1){pic = R.mipmap.ic_car01;}
                                            else if(dirs == 2){pic = R.mipmap.ic_car02;}
                                            else if(dirs == 3){pic = R.mipmap.ic_car03;}
                                            else if(dirs == 4){pic = R.mipmap.ic_car04;}
                                            else if(dirs == 5){pic = R.mipmap.ic_car05;}
                                            else if(dirs == 6){pic = R.mipmap.ic_car06;}
                                            else if(dirs == 7){pic = R.mipmap.ic_car07;}
                                            else if(dirs == 8){pic = R.mipmap.ic_car08;}
                                        }else if(sss[11].contains("怠速")){ // B 怠速中
                                            if(dirs == 1){pic = R.mipmap.ic_car11;}
                                            else if(dirs == 2){pic = R.mipmap.ic_car12;}
                                            else if(dirs == 3){pic = R.mipmap.ic_car13;}
                                            else if(dirs == 4){pic = R.mipmap.ic_car14;}
                                            else if(dirs == 5){pic = R.mipmap.ic_car15;}
                                            else if(dirs == 6){pic = R.mipmap.ic_car16;}
                                            else if(dirs == 7){pic = R.mipmap.ic_car17;}
                                            else if(dirs == 8){pic = R.mipmap.ic_car18;}
                                        }else if(sss[11].contains("超速")){ // C 超速中
                                            if(dirs == 1){pic = R.mipmap.ic_car21;}
                                            else if(dirs == 2){pic = R.mipmap.ic_car22;}
                                            else if(dirs == 3){pic = R.mipmap.ic_car23;}
                                            else if(dirs == 4){pic = R.mipmap.ic_car24;}
                                            else if(dirs == 5){pic = R.mipmap.ic_car25;}
                                            else if(dirs == 6){pic = R.mipmap.ic_car26;}
                                            else if(dirs == 7){pic = R.mipmap.ic_car27;}
                                            else if(dirs == 8){pic = R.mipmap.ic_car28;}
                                        }else if(sss[11].contains("熄火")){  // D熄火
                                            if(dirs == 1){pic = R.mipmap.ic_car31;}
                                            else if(dirs == 2){pic = R.mipmap.ic_car32;}
                                            else if(dirs == 3){pic = R.mipmap.ic_car33;}
                                            else if(dirs == 4){pic = R.mipmap.ic_car34;}
                                            else if(dirs == 5){pic = R.mipmap.ic_car35;}
                                            else if(dirs == 6){pic = R.mipmap.ic_car36;}
                                            else if(dirs == 7){pic = R.mipmap.ic_car37;}
                                            else if(dirs == 8){pic = R.mipmap.ic_car38;}
                                        }else if(sss[11].contains("停車")){  // E停車
                                            if(dirs == 1){pic = R.mipmap.ic_car51;}
                                            else if(dirs == 2){pic = R.mipmap.ic_car52;}
                                            else if(dirs == 3){pic = R.mipmap.ic_car53;}
                                            else if(dirs == 4){pic = R.mipmap.ic_car54;}
                                            else if(dirs == 5){pic = R.mipmap.ic_car55;}
                                            else if(dirs == 6){pic = R.mipmap.ic_car56;}
                                            else if(dirs == 7){pic = R.mipmap.ic_car57;}
                                            else if(dirs == 8){pic = R.mipmap.ic_car58;}
                                        }else if(sss[11].contains("失聯")){ // F 失聯: 各方向都用失聯圖示 ic_car41
                                            if(dirs == 1){pic = R.mipmap.ic_car41;}
                                            else if(dirs == 2){pic = R.mipmap.ic_car41;}
                                            else if(dirs == 3){pic = R.mipmap.ic_car41;}
                                            else if(dirs == 4){pic = R.mipmap.ic_car41;}
                                            else if(dirs == 5){pic = R.mipmap.ic_car41;}
                                            else if(dirs == 6){pic = R.mipmap.ic_car41;}
                                            else if(dirs == 7){pic = R.mipmap.ic_car41;}
                                            else if(dirs == 8){pic = R.mipmap.ic_car41;}
                                        }
                                        
                                        // 根據經緯度是否 = 0 ; 更改地址
                                        if( sss[6].equals("0")){
                                            sss[6] = "24.06939"; //北緯
                                            sss[5] = "120.544483";//東經
                                            sss[4] = "範例縣範例市範例路1號";
                                        }
                                        // Marker 內容傳遞租合
                                        StringBuilder sStr = new StringBuilder();
                                        sStr.append("名稱:").append(carName);
                                        if(!sss[3].equals("")){
                                            sStr.append("  司機").append(sss[3]);
                                        }
                                        sStr.append("\n").append("衛星時間:").append(sss[2]);
                                        sStr.append("\n").append("接收時間:").append(sss[20]);
                                        sStr.append("\n").append("北緯:").append(sss[6]).append(" 東經:").append(sss[5]);
                                        // The signal field is shown only for records of exactly 23
                                        // fields.
                                        if(sss.length == 23){
                                            sStr.append(" 訊號:").append(sss[22]);
                                        }
                                        sStr.append("\n").append("速度:").append(sss[7]).append(" 方向:").append(m_direction);
                                        if(!TextUtils.isEmpty(sss[10])) {
                                            sStr.append(" 電壓:" + sss[10]);
                                        }
                                        // A power field of "0" shows OFF; any other value shows
                                        // ON.
                                        if(sss[8].equals("0") ){
                                            sStr.append(" 電源:OFF");
                                        }else{
                                            sStr.append(" 電源:ON");
                                        }

                                        sStr.append("\n").append("地址:").append(sss[4]);

                                        sStr.append("\n設備號:" + sss[0]);

                                        if(sss[1].isEmpty()){
                                            sStr.append("\n車牌:無");
                                        }else {
                                            sStr.append("\n車牌:" + sss[1]);
                                        }
                                        // 司機電話
                                        if(sss.length < 32 || sss[31].isEmpty()){
                                            sStr.append("\n司機電話:無");
                                        }else {
                                            sStr.append("\n司機電話:" + sss[31]);
                                        }
                                        // 帶入 經緯度 內容
                                        setUpMap(Double.parseDouble(sss[6]),Double.parseDouble(sss[5]),"", sStr.toString(),pic); // 顯示地圖Maker指標
                                    }
                                });
                            }
                        }.start();
                    }
                }catch (Exception e){
                    Log.e("eeeee",e.toString());
                }
            }
        };
        new Thread(runnable1).start();
    }

    /**返回系統按鈕  彈跳離開系統 alertDialog**/
    @Override
    public void onBackPressed() {
        // Asks before leaving; confirming kills the whole process instead of finishing only this
        // activity.
        new AlertDialog.Builder(src_MapsActivity_AllCar.this)
                .setMessage("是否退出本程式")
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).setPositiveButton("確定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).create().show();
    }

    // 選單 item
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each handled item starts its screen and finishes this one, so onStop cancels the timer.
        // Returning false leaves the tapped item unselected in the bar.
        switch (item.getItemId()){
            case R.id.item1:
                Intent intentCarList = new Intent(this,src_carlist.class);
                startActivity(intentCarList);
                finish();
                break;
            case R.id.item4:
                Intent intentTrack = new Intent(this,CarStatusActivity.class);
                startActivity(intentTrack);
                finish();
                break;
            case R.id.item6:
                startActivity(new Intent(this, ReportTypeSelectActivity.class));
                finish();
                break;
            case R.id.item5:
                Intent intentSetting = new Intent(this,src_Setting.class);
                startActivity(intentSetting);
                finish();
                break;
        }
        return false;
    }

    /** Spinner 下拉選單 類別   監聽器 **/
    private class spinnerOnSelectItem implements AdapterView.OnItemSelectedListener {
        /**
         * Only positions 0 and 1 change the map. A choice made before the map is ready is dropped
         * and not reapplied in onMapReady.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // 地圖尚未就緒時不設定類型
            if(position == 0){
                if(mMap != null) mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }else if(position == 1){
                if(mMap != null) mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        }
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
    /**  檢查 登入 是否成功 面板**/
    private void WebSer_selLogin() {
        Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                try {
                    SoapObject request = new SoapObject("http://tempuri.org/","car360_Login2");
                    request.addProperty("user",src_carlist.login_user);
                    request.addProperty("pwd",src_carlist.login_pwd);
                    request.addProperty("Team",src_carlist.login_team);
                    // 配置序列化soap 1.2 類型(序列化 Envelope 、反序列化 Envelope )
                    SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    soapEnvelope.dotNet = true;
                    soapEnvelope.setOutputSoapObject(request);
                    HttpTransportSE ht = new HttpTransportSE("http://203.0.113.10:9997");

                    ht.call("http://tempuri.org/car360_Login2",soapEnvelope);
                    SoapPrimitive response = (SoapPrimitive)soapEnvelope.getResponse();
                    // Trimmed so surrounding whitespace in the reply still matches "OK".
                    final String getStr = response.toString().trim();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 檢查 帳號密碼 是否正確
                            if(getStr.equals("OK") ){
                                // Read on the UI thread, the same thread where onStop sets it, so
                                // a reply arriving after onStop leaves the timer off.
                                if(!stopped){
                                    setTime();
                                }
                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(src_MapsActivity_AllCar.this, "登入失敗", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(src_MapsActivity_AllCar.this, src_Setting.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(src_MapsActivity_AllCar.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        new Thread(runnable1).start();
    }
}
