/*
 * Lets the user pick a vehicle, a report type and a start and end time, then fetches that report
 * from remote services and opens the matching result screen. onCreate checks the stored login in
 * the background, wires the buttons and builds a 90-day list of date labels. The car, time and
 * type dialogs write the chosen IMEI, the picker indices, the type index and the button texts, and
 * reportSearch later reads that state. reportSearch checks the state and routes it: the ETC type
 * goes through an OkHttp JSON request, and the track type and all other types go through SOAP
 * calls, each on a worker thread. Results come back through runOnUiThread, which hides the loading
 * overlay and starts ReportActivity, the track map screen or ETCDetailActivity.
 */
package com.example.johnny.car360.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.johnny.car360.CarInfoBean;
import com.example.johnny.car360.ETCBean;
import com.example.johnny.car360.R;
import com.example.johnny.car360.src_carlist;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ReportTypeSelectActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Button texts also hold state: reportSearch parses the time buttons' text and the services
     * receive it exactly as shown, and carNameBtn's text is passed on as the vehicle name and the
     * ETC license.
     */
    private Button carNameBtn, startTimeBtn, endTimeBtn, selectTypeBtn;
    /**
     * carIMEI stays null until a row in the car dialog is tapped, and reportSearch checks for
     * exactly that case when it reports that no vehicle has been chosen.
     */
    private String carIMEI, startTime, endTime, login_user;

    private static final String TAG = "SelectReportTypeActivit";
    /**
     * Picker state as {index into dates, hour, minute}; 89 is the last entry of dates, which is
     * today. initData overwrites the hour and minute with the current time, and the type dialog
     * may replace the whole array with a new one.
     */
    private int[] startTimeIndex = {89, 0, 0};
    private int[] endTimeIndex = {89, 0, 0};

    /**
     * -1 means no report type chosen yet; otherwise it is an index into typeStrs. The branches
     * below treat 4 as mileage, 5 as track and 6 as ETC, and the same number is sent to the report
     * service as its type parameter.
     */
    private int type = -1;
    /**
     * Date labels shown by the date picker and copied into the time buttons; initData fills them
     * in order from oldest to today.
     */
    private String[] dates = new String[90];
    private String[] typeStrs = {"啟動", "超速", "怠速", "熄火", "里程", "軌跡", "ETC試算", "失聯"};
    /**
     * Holds the car-choice dialog so the adapter's row click can dismiss it; the time dialog uses
     * its own local variable of the same name instead.
     */
    private AlertDialog alertDialog;

    private RelativeLayout loadingBgLayout;//loading bg
    private ProgressBar progressBar;

    /**
     * Sets or clears the keep-screen-on window flag from the shared static src_carlist.sleepLock,
     * so it must run after onCreate has loaded that value from preferences.
     */
    public void sleepStatus() {

        if (src_carlist.sleepLock) {
            Log.e("", "  螢幕亮");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //螢幕常亮
        } else {
            Log.e("", "  螢幕 休眠");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//取消螢幕常亮
        }
    }

    /**
     * The stored "sleep" preference (default true) is copied into the static src_carlist.sleepLock
     * before sleepStatus reads it. The login check runs on its own thread and does not block the
     * screen; if it fails later, the settings screen replaces this one. initView wires every
     * listener, and initData fills the date labels the time dialog needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_type_select);
        SharedPreferences preferences = getSharedPreferences("car360_Login", src_carlist.MODE_PRIVATE);
        src_carlist.sleepLock = preferences.getBoolean("sleep", true);
        Log.e("", " 休眠模式  的狀態 :=========================== " + src_carlist.sleepLock);
        WebSer_selLogin();
        initView();
        initData();
        //螢幕狀態
        sleepStatus();
        /*根據儲存在設定檔上的變數 sleepLock 的值 判斷螢幕是否亮著 */
    }

    private void initView() {
        BottomNavigationView mnaviView = (BottomNavigationView) findViewById(R.id.navigationView01);
        mnaviView.setOnNavigationItemSelectedListener(this);
        // Marks the fourth bottom navigation entry (index 3) as the current screen.
        mnaviView.getMenu().getItem(3).setChecked(true);

        carNameBtn = (Button) findViewById(R.id.carNameBtn);
        startTimeBtn = (Button) findViewById(R.id.startTimeBtn);
        endTimeBtn = (Button) findViewById(R.id.endTimeBtn);
        selectTypeBtn = (Button) findViewById(R.id.selectTypeBtn);

        carNameBtn.setOnClickListener(carNameBtnClick);
        startTimeBtn.setOnClickListener(chooseTimeClick);
        endTimeBtn.setOnClickListener(chooseTimeClick);
        selectTypeBtn.setOnClickListener(selectReportTypeClick);

        loadingBgLayout = (RelativeLayout) findViewById(R.id.layoutLoadingBg);
        // Returning true consumes every touch on the overlay, so while loading() shows it, taps
        // cannot reach the buttons beneath and start a second request.
        loadingBgLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * Called right before a network request; the result and failure handlers of the request
     * methods call stopLoading on the UI thread to hide the overlay again.
     */
    private void loading() {
        loadingBgLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void stopLoading() {
        loadingBgLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void initData() {
        // The time pickers open at the current hour and minute; only the date index keeps its
        // initial value of 89.
        startTimeIndex[1] = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        endTimeIndex[1] = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        startTimeIndex[2] = Calendar.getInstance().get(Calendar.MINUTE);
        endTimeIndex[2] = Calendar.getInstance().get(Calendar.MINUTE);
        Calendar c = Calendar.getInstance();
        // The loop steps back 90 days and then advances one day before each write, so dates[0] is
        // 89 days ago and dates[89] is today. The month gets +1 because Calendar.MONTH is
        // zero-based, and no field is zero-padded.
        c.add(Calendar.DATE, -90);
        for (int i = 0; i < dates.length; i++) {
            c.add(Calendar.DATE, 1);
            String str = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
            dates[i] = str;
        }
    }

    /**
     * Opens a dialog that lists src_carlist.carInfoList with a search box. The dialog is stored in
     * the field alertDialog so that a row click can dismiss it after it sets carNameBtn and
     * carIMEI.
     */
    View.OnClickListener carNameBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ReportTypeSelectActivity.this);
            View view = LayoutInflater.from(ReportTypeSelectActivity.this).inflate(R.layout.alert_view_choose_car, null);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ReportTypeSelectActivity.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            // The adapter gets the same list object, so before any search it shows
            // src_carlist.carInfoList directly.
            final MyAdapter myAdapter = new MyAdapter(src_carlist.carInfoList);
            recyclerView.setAdapter(myAdapter);

            SearchView searchView = view.findViewById(R.id.searchView);
            // The search field is shown expanded rather than as a search icon.
            searchView.setIconifiedByDefault(false);
            searchView.setFocusable(false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    myAdapter.getFilter().filter(s);
                    return true;
                }
            });

            builder.setView(view);
            alertDialog = builder.create();
            alertDialog.show();


        }
    };

    /**
     * Shared by both time buttons; the clicked view's id decides which index array seeds the
     * pickers and which button and array get the result.
     */
    View.OnClickListener chooseTimeClick = new View.OnClickListener() {
        @Override
        public void onClick(final View viewTimeType) {
            // The button is disabled while its dialog is open so a second tap cannot stack another
            // dialog; the dismiss listener below enables it again whether the user confirms,
            // cancels or dismisses the dialog another way.
            viewTimeType.setEnabled(false);
            View timeView = LayoutInflater.from(ReportTypeSelectActivity.this).inflate(R.layout.alert_view_choose_time, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(ReportTypeSelectActivity.this)
                    .setView(timeView).create();
            final NumberPicker dateNumberPicker = timeView.findViewById(R.id.dateNumberPicker);
            final NumberPicker hourNumberPicker = timeView.findViewById(R.id.hourNumberPicker);
            final NumberPicker minuteNumberPicker = timeView.findViewById(R.id.minuteNumberPicker);


            // The picker's values are indices 0 to 89 into dates, shown through
            // setDisplayedValues; wrapping is off, so scrolling stops at the oldest day and at
            // today instead of jumping from one end to the other.
            dateNumberPicker.setDisplayedValues(dates);
            dateNumberPicker.setMinValue(0);
            dateNumberPicker.setMaxValue(dates.length - 1);
            dateNumberPicker.setValue(viewTimeType.getId() == R.id.startTimeBtn ? startTimeIndex[0] : endTimeIndex[0]);
            dateNumberPicker.setWrapSelectorWheel(false);
            // FOCUS_BLOCK_DESCENDANTS keeps the picker's inner text field from taking focus, so
            // the value changes only by scrolling, not by typing.
            dateNumberPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            hourNumberPicker.setMinValue(0);
            hourNumberPicker.setMaxValue(23);
            hourNumberPicker.setValue(viewTimeType.getId() == R.id.startTimeBtn ? startTimeIndex[1] : endTimeIndex[1]);
            hourNumberPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            minuteNumberPicker.setMinValue(0);
            minuteNumberPicker.setMaxValue(59);
            minuteNumberPicker.setValue(viewTimeType.getId() == R.id.startTimeBtn ? startTimeIndex[2] : endTimeIndex[2]);
            minuteNumberPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            // Mileage (4) and ETC (6) work on whole days, so only the date picker stays active for
            // them.
            if (type == 4 || type == 6) {
                hourNumberPicker.setEnabled(false);
                minuteNumberPicker.setEnabled(false);

            } else {
                hourNumberPicker.setEnabled(true);
                minuteNumberPicker.setEnabled(true);

            }
            timeView.findViewById(R.id.img_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            timeView.findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int dateIndex = dateNumberPicker.getValue();
                    int hourIndex = hourNumberPicker.getValue();
                    int minuteIndex = minuteNumberPicker.getValue();
                    // This Calendar only carries the hour and minute for formatting; the date part
                    // of the button text comes from dates. Example: index 89, hour 9 and minute 5
                    // give today's label followed by " 09:05:00" and store {89, 9, 5}, which
                    // reportSearch later parses as yyyy-MM-dd HH:mm:ss.
                    Calendar calendar = Calendar.getInstance();


                    // For whole-day types only the date index is updated; the stored hour and
                    // minute stay as they were.
                    if (type == 4 || type == 6) {
                        if (viewTimeType.getId() == R.id.startTimeBtn) {
                            startTimeBtn.setText(dates[dateIndex]);
                            startTimeIndex[0] = dateIndex;
                        } else if (viewTimeType.getId() == R.id.endTimeBtn) {
                            endTimeBtn.setText(dates[dateIndex]);
                            endTimeIndex[0] = dateIndex;
                        }
                    } else {
                        if (viewTimeType.getId() == R.id.startTimeBtn) {
                            calendar.set(Calendar.HOUR_OF_DAY, hourIndex);
                            calendar.set(Calendar.MINUTE, minuteIndex);
                            DateFormat df = new SimpleDateFormat("HH:mm:00");

                            startTimeBtn.setText(dates[dateIndex] + " " + df.format(calendar.getTime()));
                            startTimeIndex[0] = dateIndex;
                            startTimeIndex[1] = hourIndex;
                            startTimeIndex[2] = minuteIndex;
                        } else if (viewTimeType.getId() == R.id.endTimeBtn) {
                            calendar.set(Calendar.HOUR_OF_DAY, hourIndex);
                            calendar.set(Calendar.MINUTE, minuteIndex);
                            DateFormat df = new SimpleDateFormat("HH:mm:00");
                            endTimeBtn.setText(dates[dateIndex] + " " + df.format(calendar.getTime()));
                            endTimeIndex[0] = dateIndex;
                            endTimeIndex[1] = hourIndex;
                            endTimeIndex[2] = minuteIndex;
                        }
                    }
                    alertDialog.dismiss();
                }
            });
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    viewTimeType.setEnabled(true);
                }
            });

            alertDialog.show();
        }
    };

    /**
     * Single-choice list of typeStrs. Picking an entry stores its index in type, relabels the
     * button and resets both time buttons and index arrays to a default range for that type, so
     * earlier time choices are overwritten each time a type is picked. The preselected item 0 does
     * not set type until it is tapped.
     */
    View.OnClickListener selectReportTypeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog alertDialog = new AlertDialog.Builder(ReportTypeSelectActivity.this)
                    .setSingleChoiceItems(typeStrs, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            type = which;
                            // The button label is the type name followed by the 報表 suffix.
                            selectTypeBtn.setText(typeStrs[which] + "報表");

                            String startText = "";
                            String now = "";
                            Calendar calendar = Calendar.getInstance();
                            // Mileage shows dates only: the end is today and the start is the date
                            // 8 hours ago. For example, at 07:30 the start text is yesterday's
                            // date; both date indices are set to 89.
                            if (type == 4) {
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                now = df.format(calendar.getTime());
                                calendar.add(Calendar.HOUR_OF_DAY, -8);
                                startText = df.format(calendar.getTime());
                                startTimeIndex[0] = 89;
                                endTimeIndex[0] = 89;
                                endTimeBtn.setEnabled(true);
                            } else if (type == 6) {
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                now = df.format(calendar.getTime());
                                calendar.add(Calendar.HOUR_OF_DAY, -8);
                                startText = df.format(calendar.getTime());
                                startTimeIndex[0] = 89;
                                endTimeIndex[0] = 89;
                                endTimeBtn.setEnabled(false);
                            } else {
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                                now = df.format(calendar.getTime());
                                endTimeIndex = new int[]{89, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};

                                int nowDate = calendar.get(Calendar.DATE);
                                calendar.add(Calendar.HOUR_OF_DAY, -3);
                                int lastDate = calendar.get(Calendar.DATE);
                                startText = df.format(calendar.getTime());
                                startTimeIndex = new int[]{nowDate == lastDate ? 89 : 88, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
                                endTimeBtn.setEnabled(true);
                            }

                            // Both time buttons are rewritten here, so their text format matches
                            // the type just chosen, which is the format reportSearch parses.
                            endTimeBtn.setText(now);
                            startTimeBtn.setText(startText);

                            dialog.dismiss();


                        }
                    }).create();
            alertDialog.show();
        }
    };

    /**
     * Checks the selections, then routes the request. Both missing selections are collected first
     * so one toast names them all. ETC skips the time checks. Other types are parsed with the
     * format the dialogs wrote: date only for mileage, date and time for the rest.
     */
    public void reportSearch(View view) {
        ArrayList<String> messages = new ArrayList<>();
        if (type == -1)
            messages.add("尚未選擇報表");
        if (TextUtils.isEmpty(carIMEI))
            messages.add("尚未選擇車輛");
        // Entries are joined with a newline between them but not after the last one; with no type
        // and no car the toast shows two lines.
        if (messages.size() > 0) {
            String message = "";
            for (int i = 0; i < messages.size(); i++) {
                if (i == messages.size() - 1) {
                    message += messages.get(i);
                } else {
                    message += messages.get(i);
                    message += "\n";
                }
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else if (type == 6) {//選的是ETC ,傳去ETC統計頁
            loading();
            getETCData(carIMEI, carNameBtn.getText().toString(), startTimeBtn.getText().toString());
        } else {//其他報表 (啟動,超速,怠速,熄火,里程,軌跡,失聯)
            try {//除了里程都可選時間區間
                SimpleDateFormat formatter = null;
                if (type == 4) {//里程
                    formatter = new SimpleDateFormat("yyyy-MM-dd");
                } else {
                    formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }

                Date dateStart = formatter.parse(startTimeBtn.getText().toString());
                Date dateEnd = formatter.parse(endTimeBtn.getText().toString());
                // Timed reports reject an end that does not compare as later than the start.
                // Mileage only rejects an end earlier than the start, so a mileage range that
                // starts and ends on the same day passes.
                if (dateEnd.compareTo(dateStart) != 1 && type != 4) {//事件類 結束時間要比起始時間晚



                    Toast.makeText(this, "結束時間需大於起始時間", Toast.LENGTH_SHORT).show();

                    return;
                } else if (dateEnd.compareTo(dateStart) == -1 && type == 4) {//里程 結束時間不可早於起始時間

                    Toast.makeText(this, "結束時間需大於起始時間", Toast.LENGTH_SHORT).show();
                    return;
                } else if (dateEnd.getTime() - dateStart.getTime() > 24l * 60l * 60l * 1000l && type != 4) {//事件類時間限制24,里程及ETC除外
                    Toast.makeText(this, "查詢間隔不得大於二十四小時", Toast.LENGTH_SHORT).show();
                    return;
                }


            } catch (ParseException e) {
                e.printStackTrace();

                Toast.makeText(this, "發生意外的錯誤", Toast.LENGTH_SHORT).show();

                return;
            }
            loading();

            // Track results go to the map screen; every other timed or mileage type uses the
            // generic report service.
            if (type == 5) {//軌跡頁面
                getTrackData();
            } else {//get各種事件
                getReportData();
            }
        }
    }

    /**
     * Runs the SOAP request on a new thread because Android does not allow network calls on the UI
     * thread, and every UI update goes back through runOnUiThread. It sends the IMEI, the two
     * button texts exactly as shown, the type index as a string and a fixed speed of 100. Any
     * exception, including a failed cast of the response, ends in the network error toast.
     */
    private void getReportData() { //車輛事件回傳
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //建立SoapObject物件
                    SoapObject request = new SoapObject("http://tempuri.org/", "car360_getReportByType");
                    request.addProperty("IMEI", carIMEI);
                    request.addProperty("sTime", startTimeBtn.getText().toString());
                    request.addProperty("eTime", endTimeBtn.getText().toString());
                    request.addProperty("type", String.valueOf(type));
                    request.addProperty("speed", "100");//限速由client端填寫
                    //實體化SoapSerializationEnvelope
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.dotNet = true;//很重要
                    envelope.setOutputSoapObject(request);  //傳遞對象
                    HttpTransportSE httpTransport = new HttpTransportSE("http://203.0.113.10:9997");
                    httpTransport.call("http://tempuri.org/car360_getReportByType", envelope);
                    // The response is cast to SoapObject, whose properties are the result rows.
                    // Each row's toString is passed unparsed to ReportActivity together with the
                    // type and the vehicle name.
                    SoapObject response = (SoapObject) envelope.getResponse();
                    //沒有回傳任何資料
                    if (response.getPropertyCount() == 0) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopLoading();
                                Toast.makeText(ReportTypeSelectActivity.this, "查無資料", Toast.LENGTH_SHORT).show();

                            }
                        });
                    } else {
                        Log.d(TAG, "run: " + response.getPropertyCount());
                        final ArrayList<String> dataList = new ArrayList<>();
                        for (int i = 0; i < response.getPropertyCount(); i++) {
                            dataList.add(response.getProperty(i).toString());
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(ReportTypeSelectActivity.this, ReportActivity.class);
                                intent.putStringArrayListExtra("dataList", dataList);
                                intent.putExtra("type", type);
                                intent.putExtra("name", carNameBtn.getText().toString());
                                startActivity(intent);
                                // The overlay is hidden after the next activity starts, in the
                                // same UI-thread block.
                                stopLoading();
                            }
                        });
                    }

                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                            Toast.makeText(ReportTypeSelectActivity.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Uses the same SOAP pattern as getReportData, but calls the track-back operation with its own
     * parameter names. Each returned row is a comma-separated record that is split into parallel
     * lists for the map screen.
     */
    private void getTrackData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SoapObject request = new SoapObject("http://tempuri.org/", "car360_selTrackBack");
                    request.addProperty("imei", carIMEI);
                    request.addProperty("DateStart", startTimeBtn.getText().toString());
                    request.addProperty("DateEnd", endTimeBtn.getText().toString());
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE httpTransport = new HttpTransportSE("http://203.0.113.10:9997");
                    httpTransport.call("http://tempuri.org/car360_selTrackBack", envelope);
                    SoapObject response = (SoapObject) envelope.getResponse();
                    Log.d(TAG, "run: " + response.toString());
                    if (response.getPropertyCount() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopLoading();
                                Toast.makeText(ReportTypeSelectActivity.this, "查無資料", Toast.LENGTH_SHORT).show();
                            }

                        });
                    } else {
                        ArrayList<String> latArr = new ArrayList<>();
                        ArrayList<String> longArr = new ArrayList<>();
                        ArrayList<String> timeArr = new ArrayList<>();
                        ArrayList<String> speedArr = new ArrayList<>();
                        ArrayList<String> condArr = new ArrayList<>(); //狀態
                        ArrayList<String> addressArr = new ArrayList<>();
                        ArrayList<String> dirArr = new ArrayList<>();//方向
                        for (int ii = 0; ii < response.getPropertyCount(); ii++) {
                            // Fields are read by position: 1 time, 2 address, 3 longitude, 4
                            // latitude, 5 speed, 7 direction, 9 status; fields 0, 6 and 8 are not
                            // read. A row with fewer than ten fields throws, the catch below shows
                            // a network error and nothing opens.
                            String[] sss = response.getProperty(ii).toString().split(",");
                            timeArr.add(sss[1]);//時間
                            longArr.add(sss[3]);//經度
                            latArr.add(sss[4]);//緯度
                            addressArr.add(sss[2]);//地址
                            speedArr.add(sss[5]);//車速
                            dirArr.add(sss[7]);//方向
                            condArr.add(sss[9]);//狀態
                        }
                        // The seven lists stay aligned by index, one entry per row in server
                        // order. The Intent is built on the worker thread and started only on the
                        // UI thread.
                        final Intent intentMap = new Intent(ReportTypeSelectActivity.this, src_MapsActivity_TrackBack.class);
                        intentMap.putExtra("latA", latArr);
                        intentMap.putExtra("longA", longArr);
                        intentMap.putExtra("timeA", timeArr);
                        intentMap.putExtra("addrA",addressArr);
                        intentMap.putExtra("spedA", speedArr);
                        intentMap.putExtra("dirA", dirArr);
                        intentMap.putExtra("condA", condArr);
                        intentMap.putExtra("NameA", carNameBtn.getText().toString());


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopLoading();
                                startActivity(intentMap);
                            }
                        });

                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                            Toast.makeText(ReportTypeSelectActivity.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The outer thread only builds and enqueues the request. OkHttp's enqueue runs the call on its
     * own threads and calls the callback there, so both handlers post back with runOnUiThread.
     */
    private void getETCData(final String imei, final String license, final String date) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopLoading();
                                Toast.makeText(ReportTypeSelectActivity.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read as a string before the status check so it can be logged
                        // in every case. A non-2xx status skips parsing and leaves bean null. A
                        // JSON error or a null from Gson also goes through onFailure, so these
                        // failures show the same network error toast and hide the overlay.
                        String data = response.body().string();
                        Log.d(TAG, "onResponse: " + data);
                        final ETCBean bean;
                        try {
                            bean = response.isSuccessful() ? new Gson().fromJson(data, ETCBean.class) : null;
                        } catch (JsonParseException e) {
                            onFailure(call, new IOException(e));
                            return;
                        }
                        if (bean == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        // The car type is set to LARGE before the bean goes to ETCDetailActivity
                        // as a Serializable extra under "data".
                        bean.setCarType(ETCBean.CarType.LARGE);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(ReportTypeSelectActivity.this, ETCDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", bean);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                stopLoading();
                            }
                        });
                    }
                };

                // The request is a POST with an empty form body; the IMEI, the license from the
                // car button and the date go in the query string filled by String.format. The
                // connect timeout is 5 s, and the read and write timeouts are 20 s each.
                FormBody formBody = new FormBody.Builder().build();
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();

                Request request = new Request.Builder()
                        .url(String.format("http://203.0.113.10:10002/api/etcData?IMEI=%s&license=%s&date=%s", imei, license, date))
                        .post(formBody)
                        .addHeader("Accept", "application/json")
                        .build();

                Call call = client.newCall(request);
                call.enqueue(callback);
            }
        }).start();
    }

    /**
     * Each of the four handled menu ids opens its screen and finishes this one, so the report
     * screen does not stay in the back stack; other ids do nothing. Returning false tells the view
     * not to mark the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item1:    //即時位置
                Intent intentCarList = new Intent(ReportTypeSelectActivity.this, src_carlist.class);
                startActivity(intentCarList);
                finish();
                break;
            case R.id.item3: //所有車
                Intent intentAll = new Intent(ReportTypeSelectActivity.this, src_MapsActivity_AllCar.class);
                startActivity(intentAll);
                finish();
                break;
            case R.id.item4: //事件及狀態
                Intent intentTrack = new Intent(ReportTypeSelectActivity.this, CarStatusActivity.class);
                startActivity(intentTrack);
                finish();
                break;
            case R.id.item5:    //多帳號設定
                Intent intentSetting = new Intent(ReportTypeSelectActivity.this, src_Setting.class);
                startActivity(intentSetting);
                finish();
                break;
            default:
                break;
        }   //end of switch (item.getItemId())

        return false;
    }

    /**
     * Sends the login stored in the static src_carlist fields to the SOAP login service each time
     * this screen is created. A trimmed reply of "OK" does nothing; any other reply shows a login
     * failure toast, opens the settings screen and finishes this one. A network or parsing
     * exception only shows a toast and keeps this screen open.
     */
    private void WebSer_selLogin() {

        /*宣告 Thread 執行緒*/
        Runnable check_login = new Runnable() {
            private SoapPrimitive response;

            public void run() {
                try {
                    //建立SoapObject物件
                    SoapObject request = new SoapObject("http://tempuri.org/", "car360_Login2");
                    request.addProperty("user", src_carlist.login_user);
                    request.addProperty("pwd", src_carlist.login_pwd);
                    request.addProperty("Team", src_carlist.login_team);
                    //實體化SoapSerializationEnvelope
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.dotNet = true;//很重要
                    envelope.setOutputSoapObject(request);  //傳遞對象
                    HttpTransportSE httpTransport = new HttpTransportSE("http://203.0.113.10:9997");
                    httpTransport.call("http://tempuri.org/car360_Login2", envelope);
                    // The reply is cast to SoapPrimitive; a reply of another shape throws and ends
                    // in the catch below.
                    response = (SoapPrimitive) envelope.getResponse();
                    final String getStr = response.toString().trim();


                    runOnUiThread(new Runnable() {  //執行緒不能直接操作畫面物件   要用這個區塊包起來
                        @Override
                        public void run() {

                            // "OK" needs no action, so this branch is empty.
                            if (getStr.equals("OK")){
                            }else {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(ReportTypeSelectActivity.this, "登入失敗", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(ReportTypeSelectActivity.this, src_Setting.class);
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
                            Toast.makeText(ReportTypeSelectActivity.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };

        // 執行 Thread
        Thread td_check_login = new Thread(check_login);
        td_check_login.start();

    }

    /**
     * Adapter for the car dialog. list is what is shown and is replaced by filter results, and
     * originalItem is a copy taken on the first filter run; every later filter works from that
     * copy, not from the current list.
     */
    class MyAdapter extends RecyclerView.Adapter implements Filterable {
        private List<CarInfoBean> list;
        List<CarInfoBean> originalItem;

        /**
         * The given list is stored without copying.
         */
        public MyAdapter(List<CarInfoBean> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ReportTypeSelectActivity.this).inflate(R.layout.layout_adpterview, null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            // The row layout has a button group this dialog does not use, so it is hidden on every
            // bind; the fifth text view is hidden once in MyViewHolder.
            myViewHolder.allBtn.setVisibility(View.GONE);
            final CarInfoBean item = list.get(position);

            /*根據汽車狀態切換圖片*/
            int pic = R.mipmap.ic_car01;   //圖片初始化使用
            // The checks run in order and the first substring match wins: a status that contains
            // both 怠速 and 超速 gets the 怠速 icon, and a status that matches none keeps ic_car01.
            if (item.getStatus().contains("怠速")) {
                pic = R.mipmap.ic_car11;
            } else if (item.getStatus().contains("超速")) {
                pic = R.mipmap.ic_car21;
            } else if (item.getStatus().contains("熄火")) {
                pic = R.mipmap.ic_car31;
            } else if (item.getStatus().contains("停車")) {
                pic = R.mipmap.ic_car51;
            }

            myViewHolder.img.setImageResource(pic);


            myViewHolder.text1.setText(item.getLicense() + " " + item.getTime());
            // Voltage, signal and driver are added only when they are present. The address falls
            // back to the 查無地址 text when it is empty or just ";", and the satellite count is left
            // out when it is "-1".
            String s2 = "車速:" + item.getSpeed() + (TextUtils.isEmpty(item.getVoltage()) ? "" : (" 電壓:" + item.getVoltage())) + " 狀態:" + item.getStatus() + (TextUtils.isEmpty(item.getSignal()) ? "" : (" 訊號:" + item.getSignal()));
            if (!item.getDriver().equals(""))
                s2 += " 司機:" + item.getDriver();
            myViewHolder.text2.setText(s2);
            myViewHolder.text3.setText(item.getAddr().equals("") || item.getAddr().equals(";") ? "查無地址" : item.getAddr());
            String s3 = "接收時間:" + item.getReceivingTimes() + (item.getSatellitesCount().equals("-1") ? "" : (" 衛星數:" + item.getSatellitesCount()));
            myViewHolder.text4.setText(s3);
            // Tapping a row is the only way carIMEI gets set; it also copies the license into
            // carNameBtn and closes the dialog held in the field alertDialog.
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    carNameBtn.setText(item.getLicense());
                    carIMEI = item.getIMEI();
                    alertDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the list currently shown, which may be filtered.
            return list.size();
        }

        /**
         * Each call creates a new Filter, but the state it reads and writes (list and
         * originalItem) belongs to the adapter, so successive queries share one copy.
         */
        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                /**
                 * 定义过滤在规则（过滤那些数据，显示那些数据)
                 * @param constraint 传递过来需要过滤的字符串
                 */
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Runs on the Filter's worker thread. Each item's toString is cut at the first
                    // space, and the item is kept when that first token contains the query as a
                    // case-sensitive substring. An empty query returns a full copy of the saved
                    // list.
                    CharSequence charSequence = constraint.toString();
                    FilterResults result = new FilterResults();
                    if (originalItem == null) {
                        originalItem = new ArrayList<>(list);
                    }
                    //没有过滤的内容，则使用源数据
                    if (charSequence == null || charSequence.toString().length() <= 0) {
                        // A fresh copy, so the saved list itself is never handed to the adapter as
                        // the list it shows.
                        ArrayList<CarInfoBean> list = new ArrayList<>(originalItem);
                        result.values = list;
                        result.count = list.size();
                    } else {
                        ArrayList<CarInfoBean> filterList = new ArrayList<>();
                        for (int i = 0; i < originalItem.size(); i++) {
                            String item = originalItem.get(i).toString().split(" ")[0];
                            if (item.contains(charSequence)) {
                                filterList.add(originalItem.get(i));
                            }
                        }
                        result.values = filterList;
                        result.count = filterList.size();
                    }

                    return result;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                    //重新赋值过滤后的数据
                    list = (ArrayList) filterResults.values;
                    notifyDataSetChanged();

                }
            };
            return filter;


        }


        /**
         * Looks up the row's views once per holder so binding does not repeat findViewById.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView img;
            TextView text1, text2, text3, text4;
            LinearLayout allBtn;

            public MyViewHolder(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.imageView1);
                text1 = itemView.findViewById(R.id.textView1);
                text2 = itemView.findViewById(R.id.textView2);
                text3 = itemView.findViewById(R.id.textView3);
                text4 = itemView.findViewById(R.id.textView4);
                allBtn = itemView.findViewById(R.id.txtBtn_all);
                // textView5 is hidden when the holder is built because this dialog does not use
                // it.
                itemView.findViewById(R.id.textView5).setVisibility(View.GONE);

            }
        }
    }
}
