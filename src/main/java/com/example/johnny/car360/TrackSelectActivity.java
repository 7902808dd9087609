/*
 * Lets the user pick a vehicle from a searchable list and a start and end time, then fetches that
 * vehicle's track points from a SOAP web service and opens a map screen with them. Choosing a
 * vehicle in the list dialog sets carIMEI and fills both time buttons with the last three hours;
 * the time dialogs then edit those button texts and the matching index arrays. search(View) reads
 * carIMEI and the two button texts, rejects a missing vehicle, a reversed range or a range over
 * three days, and runs the request on a worker thread behind a touch-blocking loading overlay.
 * Each returned record is split on commas into parallel lists that become Intent extras.
 */
package com.example.johnny.car360;

import android.content.DialogInterface;
import android.content.Intent;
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

import com.example.johnny.car360.activity.CarStatusActivity;
import com.example.johnny.car360.activity.ReportTypeSelectActivity;
import com.example.johnny.car360.activity.src_MapsActivity_AllCar;
import com.example.johnny.car360.activity.src_MapsActivity_TrackBack;
import com.example.johnny.car360.activity.src_Setting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TrackSelectActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "TrackSelectActivity";
    private Button carNameBtn,startTimeBtn,endTimeBtn;
    /**
     * Holds 90 day labels built in initData, oldest first, so index 89 is today and index 0 is 89
     * days ago; the date picker shows these labels and stores only the index.
     */
    private String[] dates = new String[90];
    /**
     * Layout is {index into dates, hour 0-23, minute 0-59}; it presets the start picker and is
     * replaced whenever a vehicle is chosen.
     */
    private int[] startTimeIndex = {89,0,0};
    private int[] endTimeIndex = {89,0,0};
    private ProgressBar progressBar;
    private RelativeLayout loadingBgLayout;
    /**
     * Kept as a field so the adapter's row click can dismiss the vehicle dialog after a selection.
     */
    private AlertDialog alertDialog;
    /**
     * Empty until a vehicle row is tapped; search(View) refuses to query while it is empty.
     */
    private String carIMEI;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_select);
        initView();
        initData();
    }
    private void initView(){
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigationView01);
        navigation.setOnNavigationItemSelectedListener(this);
        navigation.getMenu().getItem(2).setChecked(true);   //無此行會選擇第一個tab
        carNameBtn = (Button) findViewById(R.id.carNameBtn);
        startTimeBtn = (Button) findViewById(R.id.startTimeBtn);
        endTimeBtn = (Button) findViewById(R.id.endTimeBtn);
        carNameBtn.setOnClickListener(carNameBtnClick);
        startTimeBtn.setOnClickListener(chooseTimeClick);
        endTimeBtn.setOnClickListener(chooseTimeClick);
        loadingBgLayout = (RelativeLayout) findViewById(R.id.layoutLoadingBg);
        // Returning true consumes every touch on the overlay, so the widgets beneath it cannot be
        // pressed while a request is loading.
        loadingBgLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.btnCarStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TrackSelectActivity.this,CarStatusActivity.class));
            }
        });
    }
    private void initData(){
        // Only hour and minute are set here; the date index stays at 89 (today) from the field
        // initialiser.
        startTimeIndex[1] = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        endTimeIndex[1] = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        startTimeIndex[2] = Calendar.getInstance().get(Calendar.MINUTE);
        endTimeIndex[2] = Calendar.getInstance().get(Calendar.MINUTE);
        //日期選擇
        Calendar calendar = Calendar.getInstance();
        // Stepping back 90 days and then adding one day before each write makes the last entry
        // today: dates[0] is today minus 89 days.
        calendar.add(Calendar.DATE,-90);
        for (int i=0;i<dates.length;i++){
            calendar.add(Calendar.DATE,1);
            // Calendar.MONTH is zero-based, hence the +1; no zero padding is added, so a day reads
            // like 2020-3-5 rather than 2020-03-05.
            dates[i] = calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DATE);
        }
    }
    /**
     * Builds a fresh dialog and adapter on each click, so any earlier search text and filter state
     * are discarded.
     */
    View.OnClickListener carNameBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder adbuilder = new AlertDialog.Builder(TrackSelectActivity.this);
            View view = LayoutInflater.from(TrackSelectActivity.this).inflate(R.layout.alert_view_choose_car,null);
            RecyclerView recyclerView = view.findViewById(com.example.johnny.car360.R.id.recyclerView);
            //Set LinearLayoutManager，RecyclerView排版必要工作
            LinearLayoutManager layoutManager = new LinearLayoutManager(TrackSelectActivity.this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // The adapter shows src_carlist.carInfoList directly until the first filter replaces
            // its list with a new one.
            MyAdapter adapter = new MyAdapter(src_carlist.carInfoList);    //RecyclerView介面卡準備
            recyclerView.setAdapter(adapter);  //設定SetAdapter

            SearchView searchView = view.findViewById(R.id.searchView);
            searchView.setIconifiedByDefault(false);
            searchView.setFocusable(false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Each keystroke re-runs the adapter's filter; an empty query restores the
                    // full list.
                    adapter.getFilter().filter(s);
                    return true;
                }
            });
            adbuilder.setView(view);
            alertDialog = adbuilder.create();
            alertDialog.show();
        }
    };
    View.OnClickListener chooseTimeClick = new View.OnClickListener() {
        @Override
        public void onClick(final View viewTimeType) {
            // Disabled until the dialog is dismissed, so a quick second tap cannot open a second
            // picker for the same button.
            viewTimeType.setEnabled(false);
            View viewDialog = LayoutInflater.from(TrackSelectActivity.this).inflate(R.layout.alert_view_choose_time,null);
            // This local dialog is separate from the alertDialog field used by the vehicle list.
            final AlertDialog alertDialog = new AlertDialog.Builder(TrackSelectActivity.this).setView(viewDialog).create();
            final NumberPicker dateNumberPicker = viewDialog.findViewById(R.id.dateNumberPicker);
            final NumberPicker hourNumberPicker = viewDialog.findViewById(R.id.hourNumberPicker);
            final NumberPicker minuteNumberPicker = viewDialog.findViewById(R.id.minuteNumberPicker);
            //日期選擇
            dateNumberPicker.setDisplayedValues(dates);
            dateNumberPicker.setMinValue(0);
            dateNumberPicker.setMaxValue(dates.length-1);
            // The same listener serves both buttons; the clicked view's id chooses which index
            // array presets and receives the values.
            dateNumberPicker.setValue(viewTimeType.getId()==R.id.startTimeBtn?startTimeIndex[0]:endTimeIndex[0]);
            dateNumberPicker.setWrapSelectorWheel(false);    //設置false則不會循環選擇
            // Blocking descendant focus keeps the picker's inner text field from taking focus, so
            // values change only by scrolling.
            dateNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            //時間
            hourNumberPicker.setMinValue(0);
            hourNumberPicker.setMaxValue(23);
            hourNumberPicker.setValue(viewTimeType.getId()==R.id.startTimeBtn?startTimeIndex[1]:endTimeIndex[1]);
            hourNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            //分鐘
            minuteNumberPicker.setMinValue(0);
            minuteNumberPicker.setMaxValue(59);
            minuteNumberPicker.setValue(viewTimeType.getId()==R.id.startTimeBtn?startTimeIndex[2]:endTimeIndex[2]);
            minuteNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            hourNumberPicker.setEnabled(true);
            minuteNumberPicker.setEnabled(true);

            viewDialog.findViewById(R.id.img_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            viewDialog.findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int dateIndex = dateNumberPicker.getValue();
                    int hourIndex = hourNumberPicker.getValue();
                    int minuteIndex = minuteNumberPicker.getValue();
                    Calendar calendar = Calendar.getInstance();
                    // The Calendar is used only to format hour and minute; the date comes from
                    // dates. For example index 89, hour 9, minute 5 gives today's label plus "
                    // 09:05:00", with seconds fixed at 00.
                    if(viewTimeType.getId()==R.id.startTimeBtn){
                        calendar.set(Calendar.HOUR_OF_DAY,hourIndex);
                        calendar.set(Calendar.MINUTE,minuteIndex);
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:00");
                        //setText後Activity上按鈕會呈現的時間
                        startTimeBtn.setText(dates[dateIndex]+" "+sdf.format(calendar.getTime()));
                        //後續可判斷用的日期、時間
                        startTimeIndex[0] = dateIndex;
                        startTimeIndex[1] = hourIndex;
                        startTimeIndex[2] = minuteIndex;
                    }else if(viewTimeType.getId()==R.id.endTimeBtn){
                        calendar.set(Calendar.HOUR_OF_DAY,hourIndex);
                        calendar.set(Calendar.MINUTE,minuteIndex);
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:00");
                        //setText後Activity上按鈕會呈現的時間
                        endTimeBtn.setText(dates[dateIndex]+" "+sdf.format(calendar.getTime()));
                        //後續可判斷用的日期、時間
                        endTimeIndex[0] = dateIndex;
                        endTimeIndex[1] = hourIndex;
                        endTimeIndex[2] = minuteIndex;
                    }
                    alertDialog.dismiss();
                }
            });
            // Dismissal covers cancel, confirm and back or outside taps, so the button is
            // re-enabled on every exit path.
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
     * Binds vehicle rows for the selection dialog and filters them by search text; list is what is
     * shown and may be a filtered copy.
     */
    class MyAdapter extends RecyclerView.Adapter implements Filterable{
        private List<CarInfoBean> list;
        /**
         * Snapshot of the unfiltered list, taken lazily on the first filter so that every later
         * query searches the full set rather than the last result.
         */
        List<CarInfoBean> originalitem;
        public MyAdapter(List<CarInfoBean> itemlist) {
            list = itemlist;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(TrackSelectActivity.this).inflate(R.layout.layout_adpterview,null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, int pos) {
            //參數pos:Item之position
            //參數myViewHolder:上面MyViewHolder宣告的物件;
            MyViewHolder holder = (MyViewHolder) myViewHolder;
            holder.allBtn.setVisibility(View.GONE);
            final CarInfoBean item = list.get(pos);
            //狀態圖片
            int icon = R.mipmap.ic_car01;
            if(item.getStatus().contains("怠速")){
                icon = R.mipmap.ic_car11;
            }else if(item.getStatus().contains("超速")){
                icon = R.mipmap.ic_car21;
            }else if(item.getStatus().contains("熄火")){
                icon = R.mipmap.ic_car31;
            }
            holder.img.setImageResource(icon);
            holder.text1.setText(item.getLicense()+" "+item.getTime());
            // Voltage and signal are added only when non-empty, and the driver only when not "",
            // so absent fields leave no empty label.
            String option1 = "車速:"+item.getSpeed()+(TextUtils.isEmpty(item.getVoltage())?"":(" 電壓:"+item.getVoltage()))+" 狀態:"+item.getStatus()+(TextUtils.isEmpty(item.getSignal())?"":(" 訊號:"+item.getSignal()));
            if(!item.getDriver().equals("")){
                option1 = option1 + " 司機:"+item.getDriver();
            }
            holder.text2.setText(option1);
            // An address of "" or ";" is shown as 查無地址.
            holder.text3.setText(item.getAddr().equals("")||item.getAddr().equals(";")?"查無地址":item.getAddr());
            // A satellite count of "-1" omits that part entirely.
            String option2 = "接收時間:"+item.getReceivingTimes()+(item.getSatellitesCount().equals("-1")?"":(" 衛星數:"+item.getSatellitesCount()));
            holder.text4.setText(option2);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a row sets the vehicle and resets both times, then closes the
                    // dialog held in the field.
                    setData(item.getLicense(),item.getIMEI());
                    alertDialog.dismiss();
                }

            });
        }
        /**
         * Sets the end to now and the start to three hours earlier, writing both the button texts
         * in "yyyy-MM-dd HH:mm:00" form and the picker index arrays, so the range passes the later
         * checks.
         */
        private void setData(String licenseNum, String IMEI) {
            carNameBtn.setText(licenseNum);
            Calendar calendar = Calendar.getInstance();
            carIMEI = IMEI;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            String endTime = sdf.format(calendar.getTime());
            // Index 89 is today in dates.
            endTimeIndex = new int[]{89, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
            //當日往前3小時
            int endTimeDate = calendar.get(Calendar.DATE);
            calendar.add(Calendar.HOUR_OF_DAY, -3);
            String startTime = sdf.format(calendar.getTime());
            int startTimeDate = calendar.get(Calendar.DATE);
            // If subtracting three hours crosses midnight the start falls on yesterday, index 88;
            // e.g. now 01:30 gives a start of 22:30 on the previous day, index 88.
            startTimeIndex = new int[]{startTimeDate == endTimeDate ? 89 : 88, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
            endTimeBtn.setText(endTime);
            startTimeBtn.setText(startTime);
        }
        @Override
        public int getItemCount() {

            return list.size();
        }
        @Override
        public Filter getFilter() {
            // Android runs performFiltering on a worker thread and publishResults on the UI
            // thread.
            Filter f = new Filter(){
                @Override
                protected FilterResults performFiltering(CharSequence conString) {
                    CharSequence str = conString.toString();
                    FilterResults results = new FilterResults();
                    // Copying list here means the snapshot reflects whatever list held on the
                    // first query, which is the full list passed to the constructor.
                    if(originalitem==null)
                        originalitem = new ArrayList<>(list);
                    if(str!=null && str.toString().length()>0){
                        ArrayList<CarInfoBean> tmpItem = new ArrayList<>();
                        // 搜尋
                        for(int i=0; i<originalitem.size(); i++){
                            // Only the first space-separated token of each item's toString() is
                            // matched, by case-sensitive substring.
                            String text = originalitem.get(i).toString().split(" ")[0];
                            if(text.contains(str)) {
                                tmpItem.add(originalitem.get(i));
                            }
                        }
                        results.count = tmpItem.size();
                        results.values= tmpItem;
                    }else {
                        // An empty query returns a new copy of the snapshot, so later filtering
                        // never alters originalitem.
                        List<CarInfoBean> tmpItem = new ArrayList<>(originalitem);
                        results.values = tmpItem;
                        results.count = tmpItem.size();
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence,
                                              FilterResults filterResults) {
                    // 更新正確資料
                    list = (List<CarInfoBean>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
            return f;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView img;
            TextView text1,text2,text3,text4;
            LinearLayout allBtn;

            //myView相當於convertView
            public MyViewHolder(View myView) {
                super(myView);
                img = myView.findViewById(R.id.imageView1);
                text1 = myView.findViewById(R.id.textView1);
                text2 = myView.findViewById(R.id.textView2);
                text3 = myView.findViewById(R.id.textView3);
                text4 = myView.findViewById(R.id.textView4);
                allBtn = myView.findViewById(R.id.txtBtn_all);
            }
        }
    }

    /**
     * Validates in order (vehicle chosen, end after start, span at most three days), then shows
     * the loading overlay and queries on a new thread.
     */
    public void search(View view) {
        ArrayList<String> arr = new ArrayList<>();
        if(TextUtils.isEmpty(carIMEI))   arr.add("尚未選擇車輛");

        if(arr.size()>0){
            String messageStr = "" ;
            // Joins the messages with a newline between each pair and none after the last.
            for (int i=0;i<arr.size();i++){
                if(i==(arr.size()-1)){
                    messageStr = messageStr + arr.get(i);
                }else{
                    messageStr = messageStr + arr.get(i);
                    messageStr = messageStr + "\n";
                }
            }
            Toast.makeText(TrackSelectActivity.this, messageStr, Toast.LENGTH_SHORT).show();
        }else{
            try{
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date dateStart = format.parse(startTimeBtn.getText().toString());
                Date dateEnd= format.parse(endTimeBtn.getText().toString());
                // Date.compareTo returns -1, 0 or 1, so anything other than 1 means the end is
                // equal to or earlier than the start.
                if(dateEnd.compareTo(dateStart)!=1){
                    Toast.makeText(this, "結束時間需大於起始時間", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 259200000 ms is 3 × 24 × 3600 × 1000, exactly three days; a span of exactly
                // three days is allowed.
                if(dateEnd.getTime()-dateStart.getTime()>259200000){
                    Toast.makeText(this, "查詢間隔不得大於三天", Toast.LENGTH_SHORT).show();
                    return;
                }
            }catch (ParseException e){
                e.printStackTrace();
                Toast.makeText(this, "發生意外的錯誤", Toast.LENGTH_SHORT).show();
                return;
            }
            // The overlay must be hidden again on every outcome of the thread, which each
            // runOnUiThread branch below does.
            loading();
            // The network call runs off the UI thread; every UI update from it goes through
            // runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        String url = "http://203.0.113.1:9997";
                        String nameSpace = "http://tempuri.org/";//namespace在通訊時用來判斷是什麼伺服器方法
                        String methodName = "car360_selTrackBack";//呼叫webService的方法名
                        SoapObject soapObj = new SoapObject(nameSpace, methodName);//建立物件
                        soapObj.addProperty("IMEI", carIMEI);//把需要上傳webserivce的資料以鍵值對的形式儲存在物件中
                        soapObj.addProperty("DateStart", startTimeBtn.getText().toString());
                        soapObj.addProperty("DateEnd", endTimeBtn.getText().toString());
                        // SOAP 1.2 with dotNet set; the start and end are sent as the exact button
                        // texts, not the parsed Dates.
                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                        envelope.dotNet=true;
                        envelope.setOutputSoapObject(soapObj);
                        HttpTransportSE httpSE = new HttpTransportSE(url);
                        httpSE.call(nameSpace+methodName, envelope);
                        SoapObject object = (SoapObject)envelope.getResponse();   //得到webservice方法返回的soapobject
                        // An empty response only ends loading and shows a toast; the map screen is
                        // not opened.
                        if(object.getPropertyCount()==0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopLoading();
                                    Toast.makeText(TrackSelectActivity.this, "查無資料", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else{
                            Log.d(TAG, "run: "+object.getPropertyCount());
                            //1:dateTime;2:地址;3:經度;4:緯度;5:速度;7:方向;9:狀態
                            ArrayList<String> latArr = new ArrayList<String>();
                            ArrayList<String> longArr = new ArrayList<String>();
                            ArrayList<String> timeArr = new ArrayList<String>();
                            ArrayList<String> speedArr = new ArrayList<String>();
                            ArrayList<String> condArr = new ArrayList<String>();
                            ArrayList<String> addressArr = new ArrayList<String>();
                            ArrayList<String> dirArr = new ArrayList<String>();
                            //每筆資料以逗號分隔各欄位
                            for(int ii=0 ;ii< object.getPropertyCount();ii++)
                            {
                                // Each record must have at least ten comma-separated fields; a
                                // shorter one throws an index exception, which the catch below
                                // reports as a network error.
                                String[] sss =  object.getProperty(ii).toString().split(",");
                                timeArr.add(sss[1]);
                                longArr.add(sss[3]);
                                latArr.add(sss[4]);
                                addressArr.add(sss[2]);
                                speedArr.add(sss[5]);
                                dirArr.add(sss[7]);
                                condArr.add(sss[9]);
                            }
                            // The seven lists are parallel: entry i in each describes the same
                            // track point, in response order.
                            Intent intentMap = new Intent(TrackSelectActivity.this,src_MapsActivity_TrackBack.class);
                            intentMap.putExtra("latA",latArr);
                            intentMap.putExtra("longA",longArr);
                            intentMap.putExtra("timeA",timeArr);
                            intentMap.putExtra("addrA",addressArr);
                            intentMap.putExtra("spedA",speedArr);
                            intentMap.putExtra("dirA",dirArr);
                            intentMap.putExtra("condA",condArr);
                            intentMap.putExtra("NameA",carNameBtn.getText().toString());
                            startActivity(intentMap);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopLoading();
                                }
                            });
                        }
                    }catch (Exception e){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopLoading();
                                Toast.makeText(TrackSelectActivity.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private void loading() {
        loadingBgLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }
    private void stopLoading(){
        loadingBgLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Each handled tab starts its screen and finishes this one, so it does not remain on the back
     * stack.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item1:
                Intent intentCarList = new Intent(TrackSelectActivity.this, src_carlist.class);
                startActivity(intentCarList);
                finish();
                return true;
            case R.id.item3:
                Intent intentAll = new Intent(TrackSelectActivity.this, src_MapsActivity_AllCar.class);
                startActivity(intentAll);
                finish();
                return true;
            case R.id.item6:
                startActivity(new Intent(TrackSelectActivity.this, ReportTypeSelectActivity.class));
                finish();
                return true;
            case R.id.item5:
                Intent intentSetting = new Intent(TrackSelectActivity.this, src_Setting.class);
                startActivity(intentSetting);
                finish();
                return true;
        }
        // Unhandled ids still return true, so the tab shows as selected though nothing is started.
        return true;
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage("是否退出本程式")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming kills the whole process rather than finishing this activity.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .create()
                .show();
    }
}
