/*
 * Shows a live vehicle list with per-status counts, refreshes it on a countdown, and lets the user
 * filter it by status, search text or team. Startup loads saved settings and then logs in over
 * SOAP on a background thread. Only a reply containing "OK" leads to init, which starts the
 * service, wires up the views and starts a one-second timer. Each time the countdown runs out, the
 * timer fetches the car list over SOAP (which also fires a JSON address request), counts statuses,
 * saves the list and rebuilds the adapter on the UI thread. Lists and settings live in public
 * static fields so they outlast one activity instance, and a separate version check may download a
 * newer APK.
 */
package com.example.johnny.car360;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.johnny.car360.activity.CarStatusActivity;
import com.example.johnny.car360.activity.ReportTypeSelectActivity;
import com.example.johnny.car360.activity.src_MapsActivity_AllCar;
import com.example.johnny.car360.activity.src_Setting;
import com.example.johnny.car360.autoApk.AutoApk;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class src_carlist extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "src_carlist";

    /**
     * Shows the seconds left before the next list fetch; the timer task rewrites it on the UI
     * thread every tick.
     */
    TextView reciprocalTv;
    TextView _textview1, _textviewC1, _textviewC2, _textviewC3, textView_C5, _textviewC4, _textviewC6;
    SearchView _searchView1;
    ListView _listView1;

    /**
     * Static so that setTime and onDestroy can cancel whichever timer is currently running, even
     * one created by an earlier instance.
     */
    public static  Timer sTimer;
    /**
     * Rebuilt on every car-list fetch: it is cleared first, then filled with one bean per SOAP
     * property, then serialized into preferences.
     */
    public static  ArrayList<CarInfoBean> carInfoList = new ArrayList<>();
    /**
     * api_CarAndAddress replaces this list as a whole, and only when the JSON array is non-empty,
     * so an empty or failed reply keeps the previous entries.
     */
    public static  ArrayList<CarAndAddressInfo> carAndAddressLst = new ArrayList<>();
    /**
     * Cleared and refilled by the login call with the single entry built from the four fields
     * after the status in its reply; each new adapter gets it through setTemp.
     */
    public static  ArrayList<CarInfoTemperature> carInfoTemp = new ArrayList<>();
    public static  ArrayList<CarInfoLock> carInfoLocks = new ArrayList<>();

    /**
     * Loaded by readini from the "car360_Login" preferences and sent with the login call;
     * login_user is also the key for every car-list request.
     */
    public static String login_user = "user";
    public static String login_pwd = "user";

    //team
    public static String login_team = "user";
    /**
     * Alert switches and threshold loaded by readini; in this file only sleepLock is acted on, by
     * sleepStatus.
     */
    public static boolean startAlert = true;
    public static boolean stopAlert = true;
    public static boolean idleAlert = true;
    public static boolean speedingAlert = true;
    public static boolean temperatureAlert = true;
    public static boolean sleepLock = true;
    public static float alertTemperature = 100;

    /**
     * reciprocalMaxSecond is the refresh period in seconds (30 by default), and reciprocalSecond
     * counts down from it. reciprocalSecond starts at 0, so the first timer tick fetches at once.
     */
    public static int reciprocalMaxSecond = 0;
    public static int reciprocalSecond = 0;
    /**
     * Each list pass sets videoAddress to the address of the car whose IMEI equals videoIMEI; if
     * no car matches, the old value stays.
     */
    public static String videoAddress = "";
    public static String videoIMEI = "";
    /**
     * True only between onResume and onPause.
     */
    public static boolean isActivityShow =false;
    /**
     * Base APK file name; api_update appends the server version text to it, so "1.2" gives
     * "App_androidCar3601.2", and each later update appends again.
     */
    public static  String fileName = "App_androidCar360";
    /**
     * Local app version; an update is attempted only when the server reports a strictly greater
     * number.
     */
    public  static float version = 1.1f;
    BottomNavigationView _navigationView1;
    public static ProgressDialog updateProgressDialog;
    /**
     * Null until the first list arrives and replaced by a new instance on every updateUI, which is
     * why callers check for null before using it.
     */
    static adpter_View adapter;


    int WRITE_EXTERNAL_STORAGE_CODE = 1;
    /**
     * Asks for storage write permission only when it is not already granted. The request is
     * asynchronous, so onCreate continues without waiting, and the parallel update check may still
     * see the permission missing on first launch.
     */
    public void Permission() {
        int i = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (i != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_CODE);
        }
    }
    /**
     * Static so that callers without an activity reference can redraw rows after changing the
     * static lists; it does nothing before the first adapter exists.
     */
    public static void reloadList(){
        if(adapter!=null)
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityShow=true;
        // Redraws on return so that changes made to the static lists while another screen was in
        // front become visible.
        if(adapter!=null)
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityShow=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no more fetches or view writes run for this destroyed activity;
        // OneOpen stays 1, so the next setTime takes the cancel-and-recreate branch.
        if (sTimer != null) sTimer.cancel();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_carlist);
        // Order matters: settings must be loaded before sleepStatus reads sleepLock and before the
        // login sends the stored credentials.
        Permission();
        readini();
        sleepStatus();
        // Login runs on its own thread, and views and the timer are set up only on success
        // (through init), so the list stays empty until then.
        WebSer_selLogin();
        // The version check runs alongside the login and does not depend on its result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("","r---esume;");
                api_update();
            }
        }).start();
    }

    /**
     * With sleepLock true the window keeps the screen on while visible; with it false the flag is
     * cleared and the screen may sleep as usual.
     */
    public  void sleepStatus() {
        if(sleepLock){
            Log.e("","  螢幕亮");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            Log.e("","  螢幕 休眠");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }



    }

    /**
     * Called only from the login success branch, on the UI thread. Views must be looked up before
     * setTime, because the first tick writes reciprocalTv and the first fetch's updateUI uses the
     * count labels and btnCarGroup.
     */
    private void init() {
        startService(new Intent(this,MyService.class));
        _textview1 = (TextView) findViewById(R.id.textView1);
        _textviewC1 = (TextView) findViewById(R.id.textView_C1);
        _textviewC2 = (TextView) findViewById(R.id.textView_C2);
        _textviewC3 = (TextView) findViewById(R.id.textView_C3);
        textView_C5 = (TextView) findViewById(R.id.textView_C5);
        _textviewC4 = (TextView) findViewById(R.id.textView_C4);
        _textviewC6 = (TextView) findViewById(R.id.textView_C6);
        _searchView1 = (SearchView) findViewById(R.id.searchView1);
        _listView1 = (ListView) findViewById(R.id.listView1);
        reciprocalTv = (TextView) findViewById(R.id.tvReciprocal);
        // Shows the search field expanded and keeps it from taking focus when the screen opens.
        _searchView1.setIconifiedByDefault(false);
        _searchView1.setFocusable(false);
        setSearch_function();
        //下方選單
        _navigationView1 = (BottomNavigationView) findViewById(R.id.navigationView01);
        _navigationView1.setOnNavigationItemSelectedListener(this);
        // Marks the first bottom item as the current screen.
        _navigationView1.getMenu().getItem(0).setChecked(true);//預設選取

        // All seven count labels share one listener, which turns the tapped label into a status
        // filter.
        _textview1.setOnClickListener(onClick_CarState);
        _textviewC1.setOnClickListener(onClick_CarState);
        _textviewC2.setOnClickListener(onClick_CarState);
        _textviewC3.setOnClickListener(onClick_CarState);
        _textviewC4.setOnClickListener(onClick_CarState);
        textView_C5.setOnClickListener(onClick_CarState);
        _textviewC6.setOnClickListener(onClick_CarState);
        btnCarGroup = (Button) findViewById(R.id.btnCarGroup);
        setTime();
    }

    /**
     * Process-wide flag: 0 until the first timer is started, then 1 for the rest of the process,
     * across activity instances.
     */
    public static  int OneOpen = 0;

    /**
     * The first call schedules the task to run at once and then every 1000 ms. Later calls cancel
     * the running timer and reset reciprocalSecond to 0, so the new timer's first tick fetches
     * immediately instead of waiting out the remaining countdown.
     */
    public  void setTime() {
        if (OneOpen == 0) {
            sTimer = new Timer();
            sTimer.schedule(task, 0, 1000);
            OneOpen = 1;
        } else {
            sTimer.cancel();//退出计时器
            reciprocalSecond = 0;
            sTimer = new Timer();
            sTimer.schedule(task, 0, 1000);
        }
    }

    /**
     * Defaults: user and password "user", team falls back to the user name, refresh period 30 s,
     * all alerts and the sleep lock on, alert temperature 100. If an exception occurs, fields read
     * before it keep their new values and the rest keep their current ones.
     */
    private void readini() {
        try {
            SharedPreferences getSetting = getSharedPreferences("car360_Login", Context.MODE_PRIVATE);
            login_user = getSetting.getString("Car360_User", "user");
            login_pwd = getSetting.getString("Car360_Pwd", "user");
            login_team = getSetting.getString("Car360_Team", login_user);
            reciprocalMaxSecond = getSetting.getInt("reciprocalSecond", 30);
            startAlert = getSetting.getBoolean("startAlert", true);
            stopAlert = getSetting.getBoolean("stopAlert", true);
            idleAlert = getSetting.getBoolean("idleAlert", true);
            speedingAlert = getSetting.getBoolean("speedingAlert", true);
            sleepLock = getSetting.getBoolean("sleep", true);
            Log.e("", " 休眠模式  的狀態 :=========================== "+ sleepLock);
            temperatureAlert = getSetting.getBoolean("temperatureAlert", true);
            alertTemperature = getSetting.getFloat("alertTemperature", 100);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Fetches the list for the given user on a new thread. Each SOAP property is one
     * comma-separated record that must have at least 32 fields. The countdown is reset to the full
     * period at the end, whether the call succeeded or failed.
     */
    private void WebSer_SelCarList(final String loginUs) {
        Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                try {
                    final String NAMESPACE = "http://tempuri.org/";
                    final String URL = "http://203.0.113.10:9997";
                    final String SOAP_ACTION = "http://tempuri.org/car360_selCarList";
                    final String METHOD_NAME = "car360_selCarList";

                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                    request.addProperty("user", loginUs);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    // The dotNet flag makes ksoap2 encode the request the way a .NET web service
                    // expects.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);

                    HttpTransportSE httpTransport1 = new HttpTransportSE(URL);
                    httpTransport1.call(SOAP_ACTION, envelope);

                    SoapObject response = (SoapObject) envelope.getResponse();
                    // Both lists are emptied before parsing, so until the loop ends they hold only
                    // the records parsed so far.
                    carInfoLocks.clear();
                    carInfoList.clear();
                    Log.e("", "IMEI:");
                    int drivingCount = 0;
                    int idleCount= 0;
                    int speedingCount= 0;
                    int engineOffCount= 0;
                    int parkedCount= 0;
                    int lostCount= 0;
                    // The address request starts on its own thread and writes carAndAddressLst
                    // independently, so this pass's updateUI may still pass the previous
                    // addresses.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            api_CarAndAddress();
                        }
                    }).start();
                    String IMEIStr = "";
                    Log.e("", "資料: " + response.getPropertyCount());
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        String ss = response.getProperty(i).toString();
                        // A limit of -1 keeps trailing empty fields, so "a,b,," splits into 4
                        // elements rather than 2, and indexes up to 31 stay reachable for records
                        // ending in blanks.
                        final String[] sss = ss.split(",", -1);
                        // When field 1 is empty, field 0 is used in its place.
                        CarInfoBean item = new CarInfoBean(sss[0], sss[1].equals("") ? sss[0] : sss[1], sss[2], sss[3], sss[4], sss[5], sss[6], sss[7], sss[8], sss[9], sss[10], sss[11],
                                sss[12], sss[13], sss[14], sss[15], sss[16], sss[17], sss[18], sss[19], sss[20], sss[21], sss[22], sss[23], sss[24], sss[25], sss[26], sss[27], sss[28], sss[29],
                                sss[30], sss[31]);
                        carInfoList.add(item);
                        // teamSet is never cleared, so a team name stays in the group dialog for
                        // the whole activity once any fetched car carried it.
                        if(teamSet==null){
                            teamSet = new HashSet<>();
                        }
                        if(!TextUtils.isEmpty(sss[30])){
                            teamSet.add(sss[30]);
                        }

                        // The IMEIs are joined with commas and no trailing comma: records A, B, C
                        // give "A,B,C".
                        IMEIStr += sss[0];

                        if (i != (response.getPropertyCount() - 1)) {
                            IMEIStr += ",";

                        }
                        if (item.getIMEI().equals(videoIMEI)) {
                            videoAddress = item.getAddr();
                        }
                        // Each car is counted under the first keyword that matches, checked in
                        // this order: idle, speeding, engine off (searched only in the first two
                        // characters), parked, lost. Anything else counts as driving, so a status
                        // containing both the idle and the speeding keyword counts only as idle.
                        if (item.getStatus().contains("怠速")) {
                            idleCount++;
                        } else if (item.getStatus().contains("超速")) {
                            speedingCount++;
                        } else if (item.getStatus().substring(0, 2).contains("熄火")) {
                            engineOffCount++;
                        } else if (item.getStatus().contains("停車")) {
                            parkedCount++;
                        } else if (item.getStatus().contains("失聯")) {
                            lostCount++;
                        } else {
                            drivingCount++;
                        }

                    }

                    // The list and the IMEI string go into the same preferences file; commit
                    // writes synchronously, which is acceptable on this background thread.
                    String carInfoListStr = new Gson().toJson(carInfoList);

                    Log.e("", "carInfoList:::::: 1************ "+ carInfoList.size() );
                    if (!carInfoList.isEmpty()) {
                        Log.e("", "carInfoList:::::: 2************ "+ carInfoList.get(0).toString() );
                    }
                    Log.e("", "carInfoList:::::: 3************ "+ carInfoList.toString() );
                    SharedPreferences getSetting = getSharedPreferences("car360_Login", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = getSetting.edit();
                    editor.putString("IMEIStr", IMEIStr);
                    editor.putString("carInfoList", carInfoListStr);
                    editor.commit();
                    Log.e("", "carInfoList:::::: GSON ************ "+ carInfoListStr );
                    // The counts reach the UI only after the list has been saved.
                    updateUI(drivingCount,idleCount,speedingCount,engineOffCount,parkedCount,lostCount);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This line runs after both success and a caught failure. The timer already
                // refilled the count before calling, so this restarts the countdown from the
                // moment the fetch ends.
                reciprocalSecond = reciprocalMaxSecond;
            }
        };
        new Thread(runnable1).start();
    }

    /**
     * Runs on the UI thread. The header reads "(reporting/total)": the numerator is driving + idle
     * + speeding + parked, and the denominator adds engine-off; lost cars are in neither. For
     * example, 3 driving, 1 idle, 0 speeding, 2 off, 1 parked and 4 lost give "(5/7)".
     */
    private void updateUI(final int drivingCount, final int idleCount, final int speedingCount, final int engineOffCount, final int parkedCount, final int lostCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                _textview1.setText("(" + (drivingCount + idleCount + speedingCount + parkedCount) + "/" + (drivingCount + idleCount + speedingCount + engineOffCount + parkedCount) + ")");
                _textviewC1.setText("行駛:" + drivingCount);
                _textviewC2.setText("怠速:" + idleCount);
                _textviewC3.setText("超速:" + speedingCount);
                _textviewC4.setText("熄火:" + engineOffCount);
                textView_C5.setText("停車:" + parkedCount);
                _textviewC6.setText("失聯:" + lostCount);
                // A new adapter is built on every refresh, and only stateStr is reapplied as its
                // filter, so the chosen status survives refreshes.
                adapter = new adpter_View(src_carlist.this, carInfoList, carAndAddressLst);
                adapter.setTemp(carInfoTemp);
                _listView1.setAdapter(adapter);
                _listView1.setTextFilterEnabled(true);
                adapter.getFilter().filter(stateStr);
                _listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // The holder is built from the clicked row only to read its textPosition
                        // text; positionSel takes that number rather than the click position.
                        MyViewHolder viewHolder = new MyViewHolder(view);
                        adapter.setSelectItem(position);
                        adapter.notifyDataSetChanged();
                        positionSel = Integer.parseInt(viewHolder.textPosition.getText().toString());
                    }
                });

                // The dialog choices are the all-vehicles label, then the sorted team names, then
                // the unassigned label; teams {B, A} give [all, A, B, unassigned]. The chosen
                // label, fixed ones included, is passed unchanged as the filter text.
                String[] teamArray = teamSet.toArray(new String[teamSet.size()]);
                Arrays.sort(teamArray);
                final String[] teamStringArray = new String[teamArray.length + 2];
                teamStringArray[0] = "全部車輛";
                for (int i = 0; i < teamArray.length; i++) {
                    teamStringArray[i + 1] = teamArray[i];
                }
                teamStringArray[teamStringArray.length - 1] = "未分配車輛";
                // The listener is replaced on every refresh, so the dialog lists the teams known
                // at the last fetch; it always opens with index 0 preselected, whatever was chosen
                // before.
                btnCarGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(src_carlist.this)
                                .setSingleChoiceItems(teamStringArray, 0, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        btnCarGroup.setText(teamStringArray[whichButton]);
                                        dialog.dismiss();
                                        adapter.getFilter().filter(teamStringArray[whichButton]);
                                    }
                                })
                                .create()
                                .show();
                    }
                });
            }

        });
    }


    // 每秒倒數，歸零時重新取得車輛清單
    TimerTask task = new TimerTask() {
        // Runs on the timer's own thread every second, so the label must be written through
        // runOnUiThread. With a 30 s period: a count of 0 becomes 30 and a fetch starts, then
        // later ticks show 29 down to 0, and the tick after that fetches again.
        @Override
        public void run() {
            if (reciprocalSecond <= 0) {
                reciprocalSecond = reciprocalMaxSecond;
                WebSer_SelCarList(login_user);
            } else reciprocalSecond--;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reciprocalTv.setText(String.valueOf(reciprocalSecond));
                }
            });
        }
    };

    /**
     * Every text change filters the current adapter, and changes made before the first list
     * arrives are ignored. Submit returns false, leaving the default handling to the SearchView.
     */
    private void setSearch_function() {

        _searchView1.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return true;
            }
        });

    }

    /**
     * Set in init; its text shows the last team chosen in the dialog.
     */
    private Button btnCarGroup;
    /**
     * Set from the clicked row's textPosition text.
     */
    int positionSel = 0;
    /**
     * Gathers the field-30 team names from every fetch; it feeds the group dialog.
     */
    private Set<String> teamSet = new HashSet<>();

    /**
     * Each handled item opens its screen and finishes this one, so onDestroy cancels the timer.
     * The unhandled first item does nothing. Returning false tells BottomNavigationView not to
     * show the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item3:
                Intent intentAll = new Intent(this, src_MapsActivity_AllCar.class);
                startActivity(intentAll);
                finish();
                break;
            case R.id.item4://速報
            {
                Intent intent = new Intent(this, CarStatusActivity.class);
                startActivity(intent);
                finish();
            }
            break;
            case R.id.item6://期別報表
                startActivity(new Intent(this, ReportTypeSelectActivity.class));
                finish();
                break;
            case R.id.item5://設定

                Intent intentSetting = new Intent(this, src_Setting.class);
                startActivity(intentSetting);
                finish();
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Maps the tapped label to a status keyword; the total label clears the filter. The keyword is
     * kept in stateStr so that updateUI reapplies it after each refresh. A tap before the first
     * list arrives finds adapter null, and the exception is caught and logged.
     */
    private View.OnClickListener onClick_CarState = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.textView1:
                    stateStr = "";
                    break;
                case R.id.textView_C1:
                    stateStr = "行駛";
                    break;
                case R.id.textView_C2:
                    stateStr = "怠速";
                    break;
                case R.id.textView_C3:
                    stateStr = "超速";
                    break;
                case R.id.textView_C5:
                    stateStr = "停車";
                    break;
                case R.id.textView_C4:
                    stateStr = "熄火";
                    break;
                case R.id.textView_C6:
                    stateStr = "失聯";
                    break;
                default:
                    break;
            }
            try {
                adapter.getFilter().filter(stateStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Empty means no status filter.
     */
    String stateStr = "";

    //手機按鈕事件
    @Override
    public void onBackPressed() {
        // Confirming ends the whole process through killProcess instead of finishing the activity;
        // cancel only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage("是否退出本程式")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                            }
                        })
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                .create()
                .show();
    }

    /**
     * Sends the stored user, password and team. A plain-string reply containing "OK" is split on
     * commas, and fields 1 to 4 become the temperature entry, so "OK,a,b,c,d" gives (a, b, c, d).
     * Any other reply shows a login-failure toast, opens settings and finishes this screen. A
     * transport or cast error shows a network-error toast and leaves the screen with no list and
     * no timer.
     */
    private void WebSer_selLogin() {
        Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                try {
                    final String NAMESPACE = "http://tempuri.org/";
                    final String URL = "http://203.0.113.10:9997";
                    final String SOAP_ACTION = "http://tempuri.org/car360_Login3";
                    final String METHOD_NAME = "car360_Login3";
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                    request.addProperty("user", login_user);
                    request.addProperty("pwd", login_pwd);
                    request.addProperty("Team", login_team);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);

                    HttpTransportSE httpTransport1 = new HttpTransportSE(URL);
                    httpTransport1.call(SOAP_ACTION, envelope);

                    final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                    String getStr = response.toString().trim();
                    Log.e("", " crc ___ car List " + getStr);
                    // Cleared on the background thread and refilled later on the UI thread when
                    // the reply contains "OK".
                    carInfoTemp.clear();

                    src_carlist.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (getStr.contains("OK")) {
                                String[] sss = getStr.split(",");
                                CarInfoTemperature item = new CarInfoTemperature(sss[1], sss[2], sss[3], sss[4]);
                                carInfoTemp.add(item);
                                // init runs only here, so the service, views and timer start only
                                // after a reply containing "OK".
                                init();

                            } else {
                                src_carlist.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(src_carlist.this, "登入失敗", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(src_carlist.this, src_Setting.class);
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
                            Toast.makeText(src_carlist.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        new Thread(runnable1).start();

    }
    /**
     * Posts an empty form to the address endpoint, and the callback runs on OkHttp's thread. The
     * reply is read as a JSON array of objects with carName, container and address. Entries are
     * built in a temporary list that is assigned only after the loop completes. A non-array reply
     * or a missing key throws JSONException, which is caught and leaves the list unchanged.
     */
    private void api_CarAndAddress(){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 建立回應結果通知物件
                    okhttp3.Callback callback = new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.d(TAG, "test___all_Adress_onResponse: "+ e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String data = response.body().string();
                            Log.d(TAG, "test___all_Adress_onResponse: " +data);
                            try {

                                JSONArray jsonArray = new JSONArray(data);
                                ArrayList<CarAndAddressInfo> temp = new ArrayList<>();
                                if (jsonArray.length() > 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        String carName =jsonArray.getJSONObject(i).getString("carName");
                                        String container =jsonArray.getJSONObject(i).getString("container");
                                        String address =jsonArray.getJSONObject(i).getString("address");
                                        temp.add(new CarAndAddressInfo(carName,container,address));
                                    }
                                    carAndAddressLst = temp;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // An empty form body is posted with a JSON Accept header; timeouts are 5 s to
                    // connect and 20 s for writes and reads. requestBody is built but not sent.
                    FormBody formBody = new FormBody.Builder().build();
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),"");
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(5, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build();
                    final String url ="http://203.0.113.10:10005/api/CarAndAddress";
                    final Request request = new Request.Builder()
                            .url(url)
                            .post(formBody)
                            .addHeader("Accept", "application/json")
                            .build();
                    Call call = client.newCall(request);
                    call.enqueue(callback);
                }
            }).start();


    }

    /**
     * The reply may be a quoted JSON string, so quotes are stripped before parsing: "\"1.2\""
     * becomes "1.2", and 1.2 > 1.1 triggers an update. An equal or lower version only logs. The
     * update also needs storage permission to be already granted; without it nothing happens and
     * nothing is retried in this run.
     */
    private void api_update(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 建立回應結果通知物件
                okhttp3.Callback callback = new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "api_update: "+ e.getMessage());
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String data = response.body().string();

                        String versionText = data;
                        if(data.contains("\"")){
                            versionText = data.replace("\"", "");
                        }
                        Log.d(TAG, "api_update23123123 : " +data +"a:"+versionText);
                        float serverVersion = Float.parseFloat(versionText);

                       boolean isUpToDate = version>=serverVersion;
                        if(isUpToDate){
                            Log.e("","can't update");
                        }else {
                            boolean isHasPermission = Permission_WRITE_EXTERNAL_STORAGE(src_carlist.this);
                            if(isHasPermission){

                                try {
                                    // The file name is extended before the download starts; the
                                    // progress dialog is posted to the UI thread while the
                                    // download is started from the callback thread.
                                    fileName = fileName+versionText;
                                    src_carlist.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog(src_carlist.this, "更新中..");
                                        }
                                    });
                                    AutoApk.downloadApk(src_carlist.this, urlapk);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                Log.e("","need update");
                            }
                        }
                    }
                };
                FormBody formBody = new FormBody.Builder().build();
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),"");
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();
                final String url ="http://203.0.113.10:10002/api/VerSel";
                final Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .addHeader("Accept", "application/json")
                        .build();
                Call call = client.newCall(request);
                call.enqueue(callback);
            }
        }).start();

    }
    /**
     * Stores the dialog in the static field, replacing any earlier one; it is cancelable, so the
     * user can dismiss it with back.
     */
    public static void progressDialog(Context ctx, String message) {
        updateProgressDialog = new ProgressDialog(ctx);
        updateProgressDialog.setMessage(message);
        updateProgressDialog.setProgressStyle(
                ProgressDialog.STYLE_SPINNER);
        updateProgressDialog.setCancelable(true);
        updateProgressDialog.show();
    }
    String urlapk = "http://downloads.example/download/app.apk";
    /**
     * Returns true only when this app holds storage write permission at the moment of the call; it
     * never prompts the user.
     */
    private  Boolean Permission_WRITE_EXTERNAL_STORAGE(Context cxt) {
        int perm = cxt.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (perm == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
}
