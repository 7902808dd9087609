/*
 * Lets the user pick a date and an hour range for one vehicle, asks a SOAP web service for that
 * vehicle's recorded points in that range, and opens the track-back map with the results. The IMEI
 * and display name arrive as intent extras. The date picker writes the shared fields
 * iYear/iMonth/iDay, the two seekbars write time_S/time_E, and the query button reads all of them.
 * The call runs on a worker thread. On success it starts the map activity and finishes this one;
 * otherwise it re-enables the button and shows a toast.
 */
package com.example.johnny.car360;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.johnny.car360.activity.src_MapsActivity_AllCar;
import com.example.johnny.car360.activity.src_MapsActivity_TrackBack;
import com.example.johnny.car360.activity.src_Setting;

import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class src_selTrackBack extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    BottomNavigationView _navigationView1;
    SeekBar seekbar_st,seekbar_ed;
    TextView textview_st,textview_ed;
    Button button_sel;
    DatePicker datepicker_sel;
    /**
     * Start and end hours taken from the two seekbars. A query is sent only if they differ, the
     * start is not 24 and the end is not 0. The 9 and 17 defaults hold only until initView gives
     * the seekbars their progress.
     */
    private int time_S = 9,time_E=17;
    String getIMEI = "", getName = "";
    /**
     * Selected date with a 1-based month, unlike DatePicker's 0-based month. It is set to today in
     * initView and updated on each date change.
     */
    int iYear = 0, iMonth = 0, iDay = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_seltrackback);
        initView();
    }

    private void initView() {
        // The activity must be started with setIMEI and selName extras, as src_selTrack_sCar does.
        // If it has none, getExtras returns null and the calls below throw.
        Bundle bundle1 = getIntent().getExtras();
        getIMEI = bundle1.getString("setIMEI");
        getName = bundle1.getString("selName");
        datepicker_sel = (DatePicker) findViewById(R.id.datePicker_selback);
        textview_st = (TextView) findViewById(R.id.textView_str);
        textview_ed = (TextView) findViewById(R.id.textView_end);
        seekbar_st = (SeekBar) findViewById(R.id.seekBar_start);
        seekbar_ed = (SeekBar) findViewById(R.id.seekBar_end);
        button_sel = (Button) findViewById(R.id.button_selBack);
        _navigationView1 = (BottomNavigationView) findViewById(R.id.navigationView01);
        // Marks the third menu entry as the current page.
        _navigationView1.getMenu().getItem(2).setChecked(true);
        _navigationView1.setOnNavigationItemSelectedListener(this);
        DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                iYear = year;
                // DatePicker months run 0 to 11, so one is added to keep iMonth 1-based for the
                // query string.
                iMonth = monthOfYear + 1;
                iDay = dayOfMonth;
                Log.e("eeeee", "eeeee日期改變s" + iYear + "_" + iMonth + iDay);
            }
        };
        Calendar TodayDate = Calendar.getInstance();
        iYear = TodayDate.get(TodayDate.YEAR);
        iMonth = (TodayDate.get(TodayDate.MONTH) + 1);
        iDay = TodayDate.get(TodayDate.DATE);
        // One is taken off again because init expects a 0-based month. The listener passed here
        // keeps the date fields in step with later user changes.
        datepicker_sel.init(iYear, iMonth - 1, iDay, dateChangedListener);
        Log.e("eeeee", "eeeee日期改變s" + iYear + "_" + iMonth + iDay);
        seekbar_st.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("seekbar_st", "onProgressChanged");
                textview_st.setText("從" + progress + "點");
                time_S=progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekbar_ed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textview_ed.setText("到" + progress + "點");
                time_E=progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }


        });
        // Setting progress fires the listeners above. This fills time_E with the current hour and
        // time_S with three hours earlier, and updates both labels. The listeners must therefore
        // be attached before this.
        seekbar_ed.setProgress(TodayDate.get(TodayDate.HOUR_OF_DAY));
        seekbar_st.setProgress(TodayDate.get(TodayDate.HOUR_OF_DAY) - 3);
        button_sel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal hours give an empty range, so no request is made.
                if (time_S == time_E) {
                    Toast.makeText(src_selTrackBack.this, "查無資料", Toast.LENGTH_SHORT).show();
                } else if (time_S == 24) {
                    Toast.makeText(src_selTrackBack.this, "起始時間不能為24點", Toast.LENGTH_SHORT).show();
                } else if (time_E == 0) {
                    Toast.makeText(src_selTrackBack.this, "結束時間不能為0點", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled so repeated taps cannot start several queries at once. The worker
                    // re-enables it when no rows come back or the call fails.
                    button_sel.setEnabled(false);
                    String selTime = String.valueOf(iYear)+"-"+String.valueOf(iMonth)+"-"+String.valueOf(iDay);
                    String selTimeS = selTime + " " +String.valueOf(time_S)+":00:01";
                    // The end hour is exclusive. Hours 9 and 17 on year Y, month M, day D give
                    // 'Y-M-D 9:00:01' to 'Y-M-D 16:59:59'. Numbers are not zero-padded, so month 3
                    // stays '3'.
                    String selTimeE = selTime + " " +String.valueOf(time_E-1)+":59:59";
                    WebSerSelTrackBack(getIMEI,selTimeS,selTimeE);
                    Log.e("eeeee",getIMEI+selTimeS+selTimeE);
                }
            }
        });
    }
    //查詢軌跡的資料庫
    private void WebSerSelTrackBack(final String gIMEI, final String gTimeS, final String gTimeE) {
        // Network I/O must stay off the main thread, so the whole SOAP exchange runs in this
        // runnable on a new thread. All UI changes are posted back through runOnUiThread.
        Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                try {
                    SoapObject request = new SoapObject("http://tempuri.org/", "car360_selTrackBack");
                    request.addProperty("IMEI", gIMEI);
                    request.addProperty("DateStart", gTimeS);
                    request.addProperty("DateEnd", gTimeE);

                    // Uses a SOAP 1.2 envelope with ksoap2's .NET mode. The three property names
                    // added above must match the parameters of the service method.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);

                    HttpTransportSE httpTransportSE = new HttpTransportSE("http://203.0.113.10:9997");
                    httpTransportSE.call("http://tempuri.org/car360_selTrackBack", envelope);

                    SoapObject response = (SoapObject) envelope.getResponse();

                    // Each top-level property of the response is one recorded point, so this count
                    // is the number of rows. Zero means nothing was logged in the range.
                    int sNum = response.getPropertyCount();

                    Log.e("eeeee", "eeeeeeeee筆數" + sNum + "_"+gIMEI+gTimeS+gTimeE);
                    if (sNum == 0) {
                        // This extra thread exists only to post the toast and the button re-enable
                        // to the UI thread.
                        new Thread() {
                            @Override
                            public void run() {
                                src_selTrackBack.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(src_selTrackBack.this, "查詢區間無資料", Toast.LENGTH_SHORT).show();
                                        button_sel.setEnabled(true);
                                    }
                                });
                            }
                        }.start();
                    } else {
                        ArrayList<String> latArr = new ArrayList<>();
                        ArrayList<String> longArr = new ArrayList<>();
                        ArrayList<String> timeArr = new ArrayList<>();
                        ArrayList<String> speedArr = new ArrayList<>();
                        ArrayList<String> condArr = new ArrayList<>();
                        ArrayList<String> addressArr = new ArrayList<>();
                        ArrayList<String> dirArr = new ArrayList<>();
                        for (int ii = 0; ii < sNum; ii++) {
                            // Each row is a comma-separated string, and only fields 1, 2, 3, 4, 5,
                            // 7 and 9 are kept. A row with fewer than ten fields throws
                            // ArrayIndexOutOfBoundsException, which the catch below reports as a
                            // network-error toast.
                            String[] sss = response.getProperty(ii).toString().split(",");
                            {
                                timeArr.add(sss[1]);
                                longArr.add(sss[3]);
                                latArr.add(sss[4]);
                                addressArr.add(sss[2]);
                                speedArr.add(sss[5]);
                                dirArr.add(sss[7]);
                                condArr.add(sss[9]);
                            }
                        }
                        // The seven lists are parallel: index i in each one comes from the same
                        // row. They are passed along with the vehicle name, and this activity then
                        // finishes so it is not left on the back stack.
                        Intent intentMap = new Intent(src_selTrackBack.this, src_MapsActivity_TrackBack.class);
                        intentMap.putExtra("latA", latArr);
                        intentMap.putExtra("longA", longArr);
                        intentMap.putExtra("timeA", timeArr);
                        intentMap.putExtra("addrA", addressArr);
                        intentMap.putExtra("spedA", speedArr);
                        intentMap.putExtra("dirA", dirArr);
                        intentMap.putExtra("condA", condArr);
                        intentMap.putExtra("NameA", getName);
                        startActivity(intentMap);
                        finish();
                    }
                } catch (Exception ee) {
                    // Any failure restores the button on the UI thread so the user can try again.
                    // This includes the transport call, a response that is not a SoapObject, or a
                    // short row.
                    Log.e("eeeeeeee", "eee查詢軌跡錯誤" + ee.toString());
                    src_selTrackBack.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(src_selTrackBack.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                            button_sel.setEnabled(true);
                        }
                    });
                }

            }
        };
        Thread thread = new Thread(runnable1);
        thread.start();
        // Logged right after the thread starts, so it does not mean the query has finished.
        Log.e("eeeee", "eeeeee_執行查詢軌跡線程");
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        try {
            // Each handled entry opens its screen and finishes this one. Any other id does
            // nothing.
            switch (item.getItemId()) {
                case R.id.item1:
                    Intent intentCarList = new Intent(src_selTrackBack.this, src_carlist.class);
                    startActivity(intentCarList);
                    finish();
                    break;
                case R.id.item3:
                    Intent intentAll = new Intent(src_selTrackBack.this, src_MapsActivity_AllCar.class);
                    startActivity(intentAll);
                    finish();
                    break;
                case R.id.item4:
                    Intent intentTrack = new Intent(src_selTrackBack.this, src_selTrack_sCar.class);
                    startActivity(intentTrack);
                    finish();
                    break;
                case R.id.item5:
                    Intent intentSetting = new Intent(src_selTrackBack.this, src_Setting.class);
                    startActivity(intentSetting);
                    finish();
                    break;
            }
        } catch (Exception ee) {
            Log.e("eeeee", "eee" + ee.toString());
        }
        // Returning false tells BottomNavigationView not to show the tapped item as selected.
        return false;
    }
}
