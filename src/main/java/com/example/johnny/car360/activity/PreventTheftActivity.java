/*
 * Lets the user pick a date and time on six buttons and sends a lock request for that time to a
 * SOAP web service. findViews fills each button with the current value of its time field and wires
 * timeClickListener, which opens a single-choice dialog for the tapped field and writes the choice
 * back; the shared fields dialogData and btn carry the choice from the click to the dialog
 * callback. The confirm button calls lock, which rebuilds a Calendar from the button texts,
 * rejects a time before now, and sends the request on a background thread, reporting the result in
 * a toast on the UI thread. The Intent's "type" decides whether the request carries an IMEI or a
 * user value.
 */
package com.example.johnny.car360.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.example.johnny.car360.R;
import com.example.johnny.car360.src_carlist;

import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PreventTheftActivity extends AppCompatActivity {
    /**
     * TYPE_SINGLE sends the Intent's "IMEI" with an empty sUser; TYPE_ALL sends the Intent's
     * "user" with an empty sIMEI.
     */
    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_ALL = 1;

    private Button yearBtn, monthBtn, dayBtn, hourBtn, minuteBtn, secondBtn;
    private Button cancelBtn, confirmBtn;
    /**
     * Read from the "type" extra with TYPE_SINGLE as default; any other value adds neither sUser
     * nor sIMEI to the request.
     */
    private int type;

    /**
     * Keeps the screen on while src_carlist.sleepLock is set and clears that flag otherwise.
     */
    public void sleepStatus() {
        //====螢幕休眠===//
        if (src_carlist.sleepLock) {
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
        setContentView(R.layout.activity_prevent_theft);

        findViews();

        type = getIntent().getIntExtra("type", TYPE_SINGLE);

        sleepStatus();

    }

    private void findViews() {
        yearBtn = (Button) findViewById(R.id.yearBtn);
        monthBtn = (Button) findViewById(R.id.monthBtn);
        dayBtn = (Button) findViewById(R.id.dayBtn);
        hourBtn = (Button) findViewById(R.id.hourBtn);
        minuteBtn = (Button) findViewById(R.id.minuteBtn);
        secondBtn = (Button) findViewById(R.id.secondBtn);

        // Each button starts at now; the month is shown 1-based, so Calendar's 2 appears as 3.
        Calendar calendar = Calendar.getInstance();
        yearBtn.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        monthBtn.setText(String.valueOf(calendar.get(Calendar.MONTH) + 1));
        dayBtn.setText(String.valueOf(calendar.get(Calendar.DATE)));
        hourBtn.setText(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        minuteBtn.setText(String.valueOf(calendar.get(Calendar.MINUTE)));
        secondBtn.setText(String.valueOf(calendar.get(Calendar.SECOND)));

        yearBtn.setOnClickListener(timeClickListener);
        monthBtn.setOnClickListener(timeClickListener);
        dayBtn.setOnClickListener(timeClickListener);
        hourBtn.setOnClickListener(timeClickListener);
        minuteBtn.setOnClickListener(timeClickListener);
        secondBtn.setOnClickListener(timeClickListener);

        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        confirmBtn = (Button) findViewById(R.id.confirmBtn);

        cancelBtn.setOnClickListener(clickListener);
        confirmBtn.setOnClickListener(clickListener);
    }

    /**
     * Set by timeClickListener just before a dialog opens and read back by that dialog's callback;
     * a second dialog overwrites both.
     */
    String[] dialogData;
    Button btn;

    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            Log.d("year", String.valueOf(calendar.get(Calendar.YEAR)));
            int year = calendar.get(Calendar.YEAR);
            // The first entry is always preselected, whatever value the button currently shows.
            int select = 0;
            switch (v.getId()) {
                case R.id.yearBtn:
                    // Offers the current year and the three after it: with year Y the choices are
                    // Y to Y+3.
                    dialogData = new String[4];
                    for (int i = 0; i < dialogData.length; i++) {
                        dialogData[i] = String.valueOf(year + i);
                    }
                    btn = yearBtn;
                    break;
                case R.id.monthBtn:
                    dialogData = new String[12];
                    for (int i = 0; i < dialogData.length; i++) {
                        dialogData[i] = String.valueOf((i + 1));
                    }
                    btn = monthBtn;
                    break;
                case R.id.dayBtn:
                    // Offers 1 to 31 for every month. Calendar is lenient by default, so day 31 of
                    // a 30-day month becomes day 1 of the next month in lock, and is sent so.
                    dialogData = new String[31];
                    for (int i = 0; i < dialogData.length; i++) {
                        dialogData[i] = String.valueOf((i + 1));
                    }
                    btn = dayBtn;
                    break;
                case R.id.hourBtn:
                    // Hours run 0 to 23 to match HOUR_OF_DAY, which lock sets from this button.
                    dialogData = new String[24];
                    for (int i = 0; i < dialogData.length; i++) {
                        dialogData[i] = String.valueOf((i));
                    }
                    btn = hourBtn;
                    break;
                case R.id.minuteBtn:
                    dialogData = new String[60];
                    for (int i = 0; i < dialogData.length; i++) {
                        dialogData[i] = String.valueOf((i));
                    }
                    btn = minuteBtn;
                    break;
                case R.id.secondBtn:
                    dialogData = new String[60];
                    for (int i = 0; i < dialogData.length; i++) {
                        dialogData[i] = String.valueOf((i));
                    }
                    btn = secondBtn;
                    break;
            }
            new AlertDialog.Builder(PreventTheftActivity.this).setSingleChoiceItems(dialogData, select, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes the dialogData array the dialog was built from, so the chosen
                    // text lands on the button that opened it.
                    btn.setText(dialogData[which]);
                    dialog.dismiss();
                }
            }).create().show();
        }
    };
    private void lock(){
        // Starts from now, so fields not set below, such as milliseconds, keep the values from the
        // moment lock runs.
        Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.YEAR,Integer.parseInt(yearBtn.getText().toString()));
        // The button shows a 1-based month; Calendar needs 0-based, so 3 becomes 2.
        calendar.set(Calendar.MONTH,Integer.parseInt(monthBtn.getText().toString())-1);
        calendar.set(Calendar.DATE,Integer.parseInt(dayBtn.getText().toString()));
        calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hourBtn.getText().toString()));
        calendar.set(Calendar.MINUTE,Integer.parseInt(minuteBtn.getText().toString()));
        calendar.set(Calendar.SECOND,Integer.parseInt(secondBtn.getText().toString()));

        // compareTo returns -1 only when the chosen time is earlier than now; an equal or later
        // time is sent.
        if (calendar.compareTo(Calendar.getInstance()) == -1){
            Toast.makeText(this,"時間不得小於現在時間",Toast.LENGTH_SHORT).show();
        }else{
            // The SOAP call blocks on the network, so it runs on a new thread and every UI update
            // is posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        //傳入參數為使用者或IMEI
                        //通訊位址為根類別+方法名
                        SoapObject request=new SoapObject("http://tempuri.org/","car360_PreventTheft");
                        // 使用request.addProperty("要使用的屬性名稱,"建置要傳遞的參數名稱及參數值")
                        if (type == TYPE_SINGLE){
                            request.addProperty("sUser","");
                            request.addProperty("sIMEI",getIntent().getStringExtra("IMEI"));
                        }else if (type == TYPE_ALL){
                            request.addProperty("sUser",getIntent().getStringExtra("user"));
                            request.addProperty("sIMEI","");
                        }

                        // The checked time, with no zero padding: year Y, month 3, day 7, 9:05:00 is
                        // sent as "Y-3-7 9:5:0".
                        request.addProperty("sTime",calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE) + " " +
                                calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND));
                        request.addProperty("sSwitch","true");
                        //建立封包,並指定C#語言為.NET,一個C#與Java的訊號轉換
                        SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
                        envelope.dotNet=true;
                        //所有訊號先放到封包信
                        envelope.setOutputSoapObject(request);
                        //web service的位置
                        HttpTransportSE androidHttpTransport=new HttpTransportSE("http://203.0.113.11:9997");
                        try{
                            //執行
                            androidHttpTransport.call("http://tempuri.org/car360_PreventTheft",envelope);
                            //拿取封包資訊
                            SoapPrimitive response=(SoapPrimitive)envelope.getResponse();
                            //解析
                            final String getStr=response.toString().trim();

                            String message = "";
                            if (type == TYPE_SINGLE){
                                // Only a single-vehicle request prefixes the message with the
                                // Intent's "carNum".
                                message += getIntent().getStringExtra("carNum");
                            }else if (type == TYPE_ALL){
                            }

                            // Only a reply of "true", in any letter case, counts as success; any
                            // other text is reported as failure.
                            if (getStr.equalsIgnoreCase("true")){
                                message += "上鎖成功";
                            }else{
                                message += "上鎖失敗";
                            }
                            final String messageFinal = message;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PreventTheftActivity.this,messageFinal,Toast.LENGTH_SHORT).show();
                                    if (getStr.equalsIgnoreCase("true")){
                                        // The screen closes only on success, so after a failure
                                        // the user can change the time and confirm again.
                                        finish();
                                    }
                                }
                            });

                        }catch (Exception e){
                            // Any exception from the call or from reading the reply shows the
                            // failure toast.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PreventTheftActivity.this,"上鎖失敗",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }catch(Exception e){
                        // Errors while building the request only print a stack trace; no toast is
                        // shown.
                        e.printStackTrace();
                    }
                }
            }).start();

        }

    }

    /**
     * Cancel closes the screen; confirm calls lock, which may stop at the time check before
     * sending anything.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.cancelBtn:
                    finish();
                    break;
                case R.id.confirmBtn:
                    lock();

                    break;
            }
        }
    };
}
