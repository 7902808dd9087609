/*
 * A one-second Timer counts down and, at zero, fetches one car by IMEI with a SOAP call on a new
 * thread. On the UI thread, the reply's comma fields become an icon chosen by status and heading,
 * a snippet text and a position. setUpMap clears the map and draws these: the route of points
 * gathered since the screen opened, the camera move, and one marker whose window
 * CustomInfoWindowAdapter renders. The timer does nothing until onMapReady sets mMap. onStop
 * cancels the timer and onResume starts a fresh one, while the countdown and the points carry
 * over.
 */
package com.example.johnny.car360.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.johnny.car360.CustomInfoWindowAdapter;
import com.example.johnny.car360.R;
import com.example.johnny.car360.src_carlist;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 追車: 依倒數計時以 car360_selOneCar 更新單一車輛, 地圖跟著車走, 並畫出本頁開啟後車輛行駛的路線
 */
public class src_MapsActivity_chasing extends FragmentActivity implements OnMapReadyCallback, BottomNavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "src_MapsActivity_chasing";
    /* 狀態順序對應 CAR_ICONS 的列; 方向 1=北 ~ 8=西北 對應欄; 失聯各方向都用 ic_car41 */
    private static final String[] STATUS = {"行駛", "怠速", "超速", "熄火", "失聯", "停車"};
    private static final String[] DIRECTION = {"北", "東北", "東", "東南", "南", "西南", "西", "西北"};
    /**
     * Looked up as CAR_ICONS[status][dirs - 1]; for example, 怠速 (index 1) heading 東 (dirs 3) gives
     * ic_car13.
     */
    private static final int[][] CAR_ICONS = {
            {R.mipmap.ic_car01, R.mipmap.ic_car02, R.mipmap.ic_car03, R.mipmap.ic_car04, R.mipmap.ic_car05, R.mipmap.ic_car06, R.mipmap.ic_car07, R.mipmap.ic_car08},
            {R.mipmap.ic_car11, R.mipmap.ic_car12, R.mipmap.ic_car13, R.mipmap.ic_car14, R.mipmap.ic_car15, R.mipmap.ic_car16, R.mipmap.ic_car17, R.mipmap.ic_car18},
            {R.mipmap.ic_car21, R.mipmap.ic_car22, R.mipmap.ic_car23, R.mipmap.ic_car24, R.mipmap.ic_car25, R.mipmap.ic_car26, R.mipmap.ic_car27, R.mipmap.ic_car28},
            {R.mipmap.ic_car31, R.mipmap.ic_car32, R.mipmap.ic_car33, R.mipmap.ic_car34, R.mipmap.ic_car35, R.mipmap.ic_car36, R.mipmap.ic_car37, R.mipmap.ic_car38},
            {R.mipmap.ic_car41, R.mipmap.ic_car41, R.mipmap.ic_car41, R.mipmap.ic_car41, R.mipmap.ic_car41, R.mipmap.ic_car41, R.mipmap.ic_car41, R.mipmap.ic_car41},
            {R.mipmap.ic_car51, R.mipmap.ic_car52, R.mipmap.ic_car53, R.mipmap.ic_car54, R.mipmap.ic_car55, R.mipmap.ic_car56, R.mipmap.ic_car57, R.mipmap.ic_car58}};
    /**
     * Null until onMapReady. The timer task returns early while it is null, so no fetch and no
     * setUpMap call runs before the map exists.
     */
    private GoogleMap mMap;
    BottomNavigationView _navigationView1;
    Timer sTimer;
    TimerTask task;
    TextView reciprocalTv;
    /* 倒數計時秒數 */
    int reciprocal = 0;
    Spinner _Spinner_Map;
    /**
     * The last map-type position picked, put back into the spinner by onResume.
     */
    private int spinnerSelect = 0;
    /**
     * Set from the "setIMEI" extra in onResume, sent with each fetch and printed in the snippet.
     */
    String getIMEI = "";
    private boolean isFirstTime = true;//是否第一次進入此頁面
    /* 本頁開啟後車輛走過的點 */
    private final ArrayList<LatLng> points = new ArrayList<>();

    public void sleepStatus() {
        if (src_carlist.sleepLock) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_maps_onecar);
        //螢幕休息狀態選擇
        sleepStatus();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        //倒數計時
        reciprocalTv = findViewById(R.id.tvReciprocal);

        //底標
        _navigationView1 = findViewById(R.id.navigationView01);
        _navigationView1.setOnNavigationItemSelectedListener(this);
        _navigationView1.getMenu().getItem(0).setChecked(true);

        //用來選擇地圖模式的Spinner
        _Spinner_Map = findViewById(R.id.spinner_map);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.myspinner, getResources().getStringArray(R.array.value_mapType));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _Spinner_Map.setAdapter(adapter);
        _Spinner_Map.setOnItemSelectedListener(new spinnerOnItemSelect());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, before setTime, so the timer task sends the IMEI that the
        // current intent carries.
        getIMEI = getIntent().getExtras().getString("setIMEI");
        _Spinner_Map.setSelection(spinnerSelect);
        setTime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != sTimer) {
            sTimer.cancel();
            sTimer = null;
        }
        if (null != task) {
            task.cancel();
            task = null;
        }
    }

    private void setTime() {
        // These null checks stop a second resume from scheduling a second timer while one is still
        // running.
        if (sTimer == null) {
            if (task == null) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        if (mMap == null) {
                            return; // 地圖尚未就緒
                        }
                        // reciprocal starts at 0, so the first tick after the map is ready fetches
                        // at once. With reciprocalMaxSecond at 3, the next ticks show 3, 2 and 1,
                        // and the fourth tick fetches again: one fetch every four seconds.
                        if (reciprocal == 0) {
                            //抓取 目前車輛 資訊
                            WebSer_SelCarInfo(getIMEI);
                            //重新指定時間
                            reciprocal = src_carlist.reciprocalMaxSecond;
                        } else {
                            // Copied before the decrement and posted to the UI thread. The
                            // TimerTask runs on the Timer's own thread, and views may only be
                            // touched on the UI thread.
                            final String shown = String.valueOf(reciprocal);
                            src_MapsActivity_chasing.this.runOnUiThread(new Runnable() {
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

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A fixed starting view, kept until the first fetch moves the camera to the car.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(23.5973, 119.8933)));
        //附加訊息面板
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
    }

    /**
     * 更新地圖: 路線 + 車輛標記, 鏡頭跟著車
     * @param now 車輛位置 (null 表示沒有定位, 只顯示訊息)
     */
    private void setUpMap(LatLng now, LatLng markLatLng, String sStr, int pic) {
        //刪除畫面上的所有標記與路線
        mMap.clear();
        // A point is added only when a position is known and differs from the last one; a car
        // reporting the same spot on three fetches adds one point.
        if (now != null && (points.isEmpty() || !points.get(points.size() - 1).equals(now))) {
            points.add(now);
        }
        // The whole route is drawn again from points each time, because clear() removed the old
        // polyline.
        mMap.addPolyline(new PolylineOptions().addAll(points).width(8).color(Color.BLUE));

        //移動鏡頭; 第一次進入時放到最大
        float zoom = mMap.getCameraPosition().zoom;
        if (isFirstTime) {
            zoom = 19.0F;
            isFirstTime = false;
        }
        CameraPosition cameraposition = new CameraPosition.Builder().zoom(zoom).target(markLatLng).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraposition));

        //加入標記並顯示訊息面板
        MarkerOptions markeroptions = new MarkerOptions();
        markeroptions.position(markLatLng).snippet(sStr).icon(BitmapDescriptorFactory.fromResource(pic));
        Marker markSet = mMap.addMarker(markeroptions);
        // Opened each time because clear() removed the previous marker and its window. No title is
        // set, so the adapter shows only the snippet.
        markSet.showInfoWindow();
    }

    private void WebSer_SelCarInfo(final String sIMEI) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SoapObject request = new SoapObject("http://tempuri.org/", "car360_selOneCar");
                    request.addProperty("imei", sIMEI);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    // dotNet makes ksoap2 encode the request the way .NET web services expect.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE ht = new HttpTransportSE("http://203.0.113.10:9997");
                    ht.call("http://tempuri.org/car360_selOneCar", envelope);
                    // Property 0 of the response is read as one comma-separated string of car
                    // fields.
                    final SoapObject response = (SoapObject) envelope.getResponse();
                    // The -1 limit keeps trailing empty fields, so a field such as sss[13] keeps
                    // its index even when it and the fields before it are empty.
                    final String[] sss = response.getProperty(0).toString().split(",", -1);
                    src_MapsActivity_chasing.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //方位 1=北 ~ 8=西北
                            double Dir = Double.parseDouble(sss[9]);
                            int dirs = 1;
                            // Headings from 22.5 up to just under 337.5 map to sectors 2 to 8. For
                            // example, 90 gives 112.5 / 45 = 2.5, truncated to 2, plus 1 = 3 (東).
                            // Any other value, such as 10 or 350, stays 1 (北).
                            if (Dir >= 22.5 && Dir < 337.5) {
                                dirs = (int) ((Dir + 22.5) / 45) + 1;
                            }
                            //狀態 預設圖示
                            int status = Arrays.asList(STATUS).indexOf(sss[11]);
                            // A status text not found in STATUS gives index -1 and the default
                            // ic_car01 icon.
                            int pic = status < 0 ? R.mipmap.ic_car01 : CAR_ICONS[status][dirs - 1];

                            //沒有定位時使用預設位置, 不加入路線
                            LatLng now = null;
                            // A latitude field of exactly "0" means no fix. The fields are
                            // overwritten with a fixed position and address so the marker and text
                            // still show, while now stays null and no route point is added.
                            if (sss[6].equals("0")) {
                                sss[6] = "24.06939";
                                sss[5] = "120.544483";
                                sss[4] = "範例縣範例鄉測試路1號";
                            } else {
                                now = new LatLng(Double.parseDouble(sss[6]), Double.parseDouble(sss[5]));
                            }

                            StringBuilder sStr = new StringBuilder();
                            // The second field is the name; when it is empty, the first field is
                            // shown instead.
                            sStr.append("名稱:" + (sss[1].equals("") ? sss[0] : sss[1]));
                            if (!sss[3].equals("")) {
                                sStr.append("  司機:" + sss[3]);
                            }
                            sStr.append("\n" + "衛星時間:" + sss[2]);
                            sStr.append("\n" + "接收時間:" + sss[13]);
                            sStr.append("\n" + "北緯:" + sss[6] + " 東經:" + sss[5]);
                            sStr.append("\n" + "速度:" + sss[7] + " 方向:" + DIRECTION[dirs - 1]);
                            // Field 8 equal to "0" shows power OFF; any other value shows ON.
                            sStr.append(sss[8].equals("0") ? " 電源:OFF" : " 電源:ON");
                            sStr.append("\n" + "地址:" + sss[4]);
                            sStr.append("\n設備號:" + getIMEI);
                            // The marker goes to the fields' position, which is the fixed one when
                            // there was no fix.
                            setUpMap(now, new LatLng(Double.parseDouble(sss[6]), Double.parseDouble(sss[5])), sStr.toString(), pic);
                        }
                    });
                } catch (Exception ee) {
                    // A failed call is only logged. The map keeps its last drawing, and the
                    // countdown, already reset, triggers the next try.
                    Log.d(TAG, "Exception: " + ee.toString());
                }
            }
        }).start();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each handled tab starts its screen and finishes this one, which stops the timer through
        // onStop; other ids do nothing.
        switch (item.getItemId()) {
            case R.id.item1:
                startActivity(new Intent(this, src_carlist.class));
                finish();
                break;
            case R.id.item3:
                startActivity(new Intent(this, src_MapsActivity_AllCar.class));
                finish();
                break;
            case R.id.item4:
                startActivity(new Intent(this, CarStatusActivity.class));
                finish();
                break;
            case R.id.item6:
                startActivity(new Intent(this, ReportTypeSelectActivity.class));
                finish();
                break;
            case R.id.item5:
                startActivity(new Intent(this, src_Setting.class));
                finish();
                break;
        }
        // Returning false leaves the tapped item not shown as selected.
        return false;
    }

    //Spinner事件: 0 一般地圖, 1 衛星地圖 (地圖尚未就緒時不設定)
    private class spinnerOnItemSelect implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                if (mMap != null) mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if (position == 1) {
                if (mMap != null) mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
            // Saved even when the map was not ready yet, so onResume restores the spinner's
            // choice.
            spinnerSelect = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
