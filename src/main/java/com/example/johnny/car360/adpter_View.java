/*
 * Builds one ListView row per vehicle record and lets the user act on the selected row. Each row
 * gets an icon, text lines and optional temperature and phone-location lines from a CarInfoBean.
 * On the row chosen through setSelectItem, action buttons open map, chase, live-video or playback
 * screens, send an engine enable or disable command over a raw socket, or switch an anti-theft
 * lock through a SOAP call on a worker thread. The shared state is the list field: getCount and
 * getView read it, the filter replaces it, and lock callbacks write the new lock flag into it.
 */
package com.example.johnny.car360;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import com.example.johnny.car360.activity.PlayBackSelectActivity;
import com.example.johnny.car360.activity.PreventTheftActivity;
import com.example.johnny.car360.activity.src_MapsActivity_chasing;
import com.example.johnny.car360.activity.src_Video2;
import com.example.johnny.car360.activity.src_Video8;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements Filterable so a search box or category picker can narrow the rows; the filter swaps
 * the list field rather than the caller's list.
 */
public class adpter_View extends BaseAdapter implements Filterable {
    private static final String TAG = "adpter_View";
    /**
     * Rows currently shown, held by reference to the caller's list until the filter assigns a new
     * list.
     */
    List<CarInfoBean> list;
    List<CarInfoTemperature> templist;
    /**
     * Snapshot of list taken on the first filtering pass; every later filter works from it, so
     * records added to list after that pass are not searched.
     */
    List<CarInfoBean> originalitem;
    /**
     * Phone-location entries matched to rows by IMEI or license; read only for the fleetuser
     * login.
     */
    List<CarAndAddressInfo> addressLst;
    private Context context1;
    private LayoutInflater li = null;
    int phonesize = 0;

    private LayoutInflater mInflater;

    /**
     * -1 means no row shows its buttons, since row positions start at 0.
     */
    private int selectedPosition = -1;

    /**
     * Lists are stored by reference, so later changes the caller makes to them show up here on the
     * next redraw.
     */
    public adpter_View(Context context, List<CarInfoBean> mList , List<CarAndAddressInfo> addressList) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = mList;
        addressLst = addressList;
        context1 = context;
        li = LayoutInflater.from(context1);
    }


    /**
     * The chosen position gets its button block and listeners the next time getView draws that
     * row.
     */
    public void setSelectItem(int i) {

        selectedPosition = i;
    }

    public void setPhoneAddressCount(int n) {

        phonesize = n;

    }

    @Override
    public int getCount() {
        // Counts the current list, so after filtering it counts only matching records.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads records straight from list by position instead of going through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // 接收溫度感測器設定
    public void setTemp(List<CarInfoTemperature> mList) {
        // getView reads only the first entry, as on/off switches for the four sensor channels; a
        // switch value of "0" hides that channel. This must be set before any row whose single
        // temperature field is empty is drawn.
        templist = mList;

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so listeners and
        // visibility from an earlier row never carry over.
        View view = mInflater.inflate(R.layout.layout_adpterview, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);
        view.setTag(holder);


        // gone() runs on every row, while visible() runs only on the selected row further down.
        holder.gone();
        final CarInfoBean item = list.get(position);

        // The first matching entry shows its address and stops the loop. An entry that does not
        // match sets the line to GONE, so the line stays hidden when no entry matches. With an
        // empty address list the loop never runs and the line keeps whatever state gone() and the
        // layout left.
        if("fleetuser".equalsIgnoreCase(src_carlist.login_user)) {
            for (int a = 0; a < addressLst.size(); a++) {
                if (item.getIMEI().equalsIgnoreCase(addressLst.get(a).getContainer()) || item.getIMEI().equalsIgnoreCase(addressLst.get(a).getCarName())
                        || item.getLicense().equalsIgnoreCase(addressLst.get(a).getContainer()) || item.getLicense().equalsIgnoreCase(addressLst.get(a).getCarName())) {
                    Log.e("", "手機地址222: " + addressLst.get(a).getAddress() + " item Imei ：    : " + item.getIMEI() + ",ｌｉｃｅｎｃ" + item.getLicense() + "mycontainer:　　" + addressLst.get(a).getContainer() + " mylicenL: " + addressLst.get(a).getCarName());
                    holder.textPhoneAd.setVisibility(View.VISIBLE);
                    holder.textPhoneAd.setText("手機定位:" + addressLst.get(a).getAddress());
                    break;
                } else {
                    holder.textPhoneAd.setVisibility(View.GONE);
                }

            }
        }else {
            holder.textPhoneAd.setVisibility(View.GONE);
        }

        // Default icon; the first test that matches wins. A status starting with 熄火 that also
        // contains 停車 gets ic_car31. Status needs at least two characters for the substring
        // checks, and 超速 must match the whole status.
        int pic = R.mipmap.ic_car01;
        //   判斷圖標
        if (item.getStatus().substring(0, 2).equals("怠速")) {
            pic = R.mipmap.ic_car11;
        } else if (item.getStatus().equals("超速")) {
            pic = R.mipmap.ic_car21;
        } else if (item.getStatus().substring(0, 2).equals("熄火")) {
            pic = R.mipmap.ic_car31;
        } else if (item.getStatus().contains("停車")) {
            pic = R.mipmap.ic_car51;
        } else if (item.getStatus().contains("失聯")) {
            pic = R.mipmap.ic_car41;
        }

        holder.img.setImageResource(pic);
        // First line: license then time, separated by a space.
        holder.text1.setText(item.getLicense() + " " + item.getTime());


        // Speed and status are always shown, while voltage and signal are left out when empty. For
        // example, speed 40, empty voltage, status X and signal 3 give "車速:40 狀態:X 訊號:3".
        String txt2 =
                "車速:" + item.getSpeed() +
                        (TextUtils.isEmpty(item.getVoltage()) ? "" : " 電壓:" + item.getVoltage()) +
                        " 狀態:" + item.getStatus() +
                        (TextUtils.isEmpty(item.getSignal()) ? "" : " 訊號:" + item.getSignal());

        // Driver is appended only when non-empty.
        if (!item.getDriver().equals("")) {
            txt2 += " 司機:" + item.getDriver();
        }

        holder.text2.setText(txt2);


        // An empty address or a lone ";" both mean no address and show the placeholder text.
        holder.text3.setText(item.getAddr().equals("") || item.getAddr().equals(";") ? "查無地址" : item.getAddr());
        // A satellite count of "-1" means none reported, so the count is left out.
        String txt4 = "接收時間:" + item.getReceivingTimes() + (item.getSatellitesCount().equals("-1") ? "" : " 衛星數:" + item.getSatellitesCount());
        holder.text4.setText(txt4);

        String temperature = "";
        // A single temperature value takes priority. Otherwise each of the four channels is added
        // only when its switch in templist's first entry is not "0" and the reading is non-empty.
        // For example, switches 1,0,1,1 and readings 5,"","",-2 give "溫度一:5°C  溫度四:-2°C": channel
        // 2 is switched off and channel 3 has no reading.
        if (!item.getTemperature().equals("")) {
            temperature = "溫度:" + item.getTemperature() + "°C";
        } else {

            if (templist.get(0).getTemperature1().equals("0")) {

            } else {
                //溫度一
                temperature = temperature + (item.getTemperature1().equals("") ? "" : "溫度一:" + item.getTemperature1() + "°C  ");
            }
            if (templist.get(0).getTemperature2().equals("0")) {

            } else {
                //溫度二
                temperature = temperature + (item.getTemperature2().equals("") ? "" : "溫度二:" + item.getTemperature2() + "°C  ");
            }
            if (templist.get(0).getTemperature3().equals("0")) {

            } else {
                //溫度三
                temperature = temperature + (item.getTemperature3().equals("") ? "" : "溫度三:" + item.getTemperature3() + "°C  ");

            }
            if (templist.get(0).getTemperature4().equals("0")) {

            } else {
                //溫度四
                temperature = temperature + (item.getTemperature4().equals("") ? "" : "溫度四:" + item.getTemperature4() + "°C");
            }

        }
        // text5 is only hidden here and never made visible again, which holds because each call
        // inflates a fresh view.
        if (temperature.equals("")) {
            holder.text5.setVisibility(View.GONE);
        } else {
            holder.text5.setText(temperature);
        }


        holder.text6.setText("設備號:" + item.getIMEI());
        // The row index is written into a view so the row's position is on hand from the view
        // itself.
        holder.textPosition.setText(String.valueOf(position));

        // An empty or null phone number shows the 無 text rather than an empty label.
        String tel = "";
        if (TextUtils.isEmpty(item.getTel())) {
            tel = "司機電話:無";
        } else {
            tel = "司機電話:" + item.getTel();
        }
        holder.texttel.setText(tel);


        // Only the selected row gets button listeners; other rows are drawn without them.
        if (position == this.selectedPosition) {
            holder.visible();


            // OilRoadAllow "0" means engine control is not offered, so the button is hidden.
            // Otherwise its label follows OilRoadStatus, where "0" shows the cannot-start state.
            if (item.getOilRoadAllow().equals("0")) {

                holder.txt_Btn4.setVisibility(View.GONE);
            } else {
                if (item.getOilRoadStatus().equals("0")) {
                    holder.txt_Btn4.setText("不可發動");
                } else {
                    holder.txt_Btn4.setText("可發動");
                }
            }

            // Opens the single-car map for this IMEI and then finishes the host screen, so
            // context1 must be an Activity or the cast fails.
            holder.txt_Btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent itMaps = new Intent();
                    itMaps.setClass(context1, src_MapsActivity_OneCar.class);
                    itMaps.putExtra("setIMEI", item.getIMEI());
                    context1.startActivity(itMaps);
                    ((Activity) context1).finish();

                }
            });


            // Camera count is parsed as a number, so "0" and "0.0" both hide the video button. The
            // value must be numeric or parseDouble throws.
            if (Double.parseDouble(item.getNumberOfShots()) == 0)
                holder.txt_Btn2.setVisibility(View.GONE);

            holder.txt_Btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context1);
                    String[] items = new String[]{"即時影像", "影像回放",};
                    // Choice 0 is live video, any other choice is playback. Live video uses
                    // src_Video2 only when the count is exactly "2" and src_Video8 for every other
                    // count.
                    builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == 0) {
                                Intent itVideo;
                                if (item.getNumberOfShots().equals("2")) {
                                    itVideo = new Intent(context1, src_Video2.class);
                                    Log.e("", "src_Video2src_Video2src_Video2");
                                } else {
                                    itVideo = new Intent(context1, src_Video8.class);
                                    Log.e("", "src_Video8src_Video8src_Video8");
                                }

                                // The video screen gets the IMEI, the camera count as the channel
                                // number, and the host, stream and port needed to connect.
                                itVideo.putExtra("setIMEI", item.getIMEI());
                                itVideo.putExtra("setChn", item.getNumberOfShots());

                                itVideo.putExtra("setIP", item.getHostIP());
                                itVideo.putExtra("stream", item.getStream());
                                itVideo.putExtra("port", item.getPort());

                                // Also kept in static src_carlist fields so other screens can read
                                // which car's video is open.
                                src_carlist.videoIMEI = item.getIMEI();
                                src_carlist.videoAddress = item.getAddr();

                                Log.e("", "item.getIMEI() " + item.getIMEI() + "item.getNumberOfShots() " + item.getNumberOfShots() + "item.getHostIP() " + item.getHostIP()
                                        + " item.getStream() " + item.getStream() + " item.getPort()" + item.getPort());

                                context1.startActivity(itVideo);
                            } else {
                                // Playback receives the whole record as a Serializable wrapped in
                                // a Bundle; both the bundle key and the extra key are "data".
                                Intent itVideo = new Intent(context1, PlayBackSelectActivity.class);
                                Bundle bu = new Bundle();
                                bu.putSerializable("data", item);
                                itVideo.putExtra("data", bu);
                                context1.startActivity(itVideo);
                            }
                        }
                    });

                    builder.show();

                }
            });


            holder.txt_Btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Chase screen needs only the IMEI.
                    Intent itChasing = new Intent(context1, src_MapsActivity_chasing.class);
                    itChasing.putExtra("setIMEI", item.getIMEI());
                    context1.startActivity(itChasing);
                }
            });


            holder.txt_Btn4.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(final View view) {

                    // Enabling (choice 0) sends AV011 at once with no password. Disabling first
                    // asks for a password that must equal src_carlist.login_pwd and then sends
                    // AV010. In both cases the label is changed before the command is sent, and
                    // sendOilData reports no outcome back. OilRoadSocketPort must parse as an int.
                    AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(context1);
                    String[] items = new String[]{"可發動", "不可發動",};
                    choiceBuilder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface choiceDialog, int i) {
                            if (i == 0) {
                                // "AV011"
                                holder.txt_Btn4.setText("可發動");
                                sendOilData(item.getIMEI(), item.getHostIP(), Integer.parseInt(item.getOilRoadSocketPort()), "AV011");
                                choiceDialog.dismiss();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context1);
                                builder.setTitle("請輸入密碼");
                                final EditText pwdEditText = new EditText(context1);
                                builder.setView(pwdEditText);
                                builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The typed text is compared as a whole string against the
                                        // stored login password. A mismatch sends nothing and
                                        // shows only a toast.
                                        if (pwdEditText.getText().toString().equals(src_carlist.login_pwd)) {
                                            // " AV010"
                                            holder.txt_Btn4.setText("不可發動");
                                            // After a correct password the label is updated, AV010
                                            // is sent, and then both the password dialog and the
                                            // choice dialog are closed.
                                            sendOilData(item.getIMEI(), item.getHostIP(), Integer.parseInt(item.getOilRoadSocketPort()), "AV010");
                                            dialogInterface.dismiss();
                                            choiceDialog.dismiss();
                                        } else {
                                            Toast.makeText(context1, "密碼錯誤", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });

                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });

                                builder.create().show();

                            }
                        }
                    });

                    // The choice dialog opens with the first entry pre-selected, but a command is
                    // sent only when an entry is tapped.
                    choiceBuilder.create().show();
                }
            });


            // The lock flag is fixed when the row is built. After a successful change, the new
            // flag is written into list and the button block is hidden, so the next getView builds
            // this listener from the updated flag.
            final Boolean isLock = item.getLock().equalsIgnoreCase("true");

            // The label offers the opposite action: unlock when the car is locked, lock when it is
            // not.
            holder.txt_Btn5.setText(isLock ? "解鎖" : "上鎖");
            holder.txt_Btn5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLock) {
                        new AlertDialog.Builder(context1).setMessage("解鎖")
                                .setCancelable(true)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("確認", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The SOAP call runs on a new thread because Android rejects
                                // network I/O on the main thread. It calls car360_PreventTheft
                                // with sSwitch "false" to unlock, leaving user and time empty.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            SoapObject soapObject = new SoapObject("http://tempuri.org/", "car360_PreventTheft");
                                            soapObject.addProperty("sUser", "");
                                            soapObject.addProperty("sIMEI", item.getIMEI());

                                            soapObject.addProperty("sTime", "");
                                            soapObject.addProperty("sSwitch", "false");

                                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

                                            // dotNet mode makes ksoap2 encode the request the way
                                            // a .NET web service expects.
                                            envelope.dotNet = true;
                                            envelope.setOutputSoapObject(soapObject);

                                            HttpTransportSE httpSE = new HttpTransportSE("http://203.0.113.10:9997");
                                            String actionCar360_PreventTheft = "http://tempuri.org/car360_PreventTheft";

                                            httpSE.call(actionCar360_PreventTheft, envelope);

                                            // The response is cast to SoapPrimitive; any other
                                            // response type throws and is reported as a failure by
                                            // the catch below.
                                            SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();


                                            final String getStr = soapPrimitive.toString().trim();
                                            // Results go back to the UI thread through View.post,
                                            // because toasts and view changes must run there. A
                                            // response of "true" in any case counts as success.
                                            holder.txt_Btn5.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getStr.equalsIgnoreCase("true")) {
                                                        Toast.makeText(context1, item.getLicense() + "解鎖成功", Toast.LENGTH_SHORT).show();
                                                        holder.txt_Btn5.setText("上鎖");
                                                        //修改Lock鎖頭狀態
                                                        list.get(position).setLock("false");
                                                        holder.allBtn.setVisibility(View.GONE);
                                                    } else {
                                                        Toast.makeText(context1, item.getLicense() + "解鎖失敗", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            // Any error, whether network, parsing or cast, ends in
                                            // the same failure toast on the UI thread.
                                            e.printStackTrace();
                                            holder.txt_Btn5.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(context1, item.getLicense() + "解鎖失敗", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }).create().show();
                    } else {
                        // Choice 0 locks until an explicit unlock, using the same SOAP call with
                        // sSwitch "true". Choice 1 hands over to PreventTheftActivity in
                        // single-car mode so the user can set an unlock time.
                        new AlertDialog.Builder(context1)
                                .setSingleChoiceItems(new String[]{"上鎖至解除鎖定", "自訂解鎖時間"}, 0, new DialogInterface.OnClickListener() {
                                    //dialogInterface =本dialog 本身 //item_choice 点击item 编号
                                    @Override
                                    public void onClick(final DialogInterface dialogInterface, int item_choice) {
                                        Log.d("setSingleChoiceItems", String.valueOf(item_choice));

                                        switch (item_choice) {


                                            case 0: {
                                                Log.e("", "上鎖  惹 ");
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            SoapObject soapObject = new SoapObject("http://tempuri.org/", "car360_PreventTheft");


                                                            //加入需要用途的參數
                                                            soapObject.addProperty("sUser", "");
                                                            soapObject.addProperty("sIMEI", item.getIMEI());
                                                            soapObject.addProperty("sTime", "");
                                                            soapObject.addProperty("sSwitch", "true");



                                                            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                                                            //使用soap的格式對輸出的物件進行包裝
                                                            soapEnvelope.dotNet = true;
                                                            soapEnvelope.setOutputSoapObject(soapObject);


                                                            HttpTransportSE ht = new HttpTransportSE("http://203.0.113.10:9997");
                                                            String actionCar360_PreventTheft = "http://tempuri.org/car360_PreventTheft";

                                                            //將輸出的資訊與網址丟入進行呼叫
                                                            ht.call(actionCar360_PreventTheft, soapEnvelope);

                                                            // soapPrimitive為呼叫後的回傳值
                                                            SoapPrimitive soapPrimitive = (SoapPrimitive) soapEnvelope.getResponse();

                                                            // The reply is trimmed before comparing, so
                                                            // surrounding whitespace does not turn a "true" into
                                                            // a failure.
                                                            final String getStr = soapPrimitive.toString().trim();

                                                            // The success or failure message is built on the
                                                            // worker thread. The posted runnable then shows it
                                                            // and closes the choice dialog in both outcomes.
                                                            String str = item.getLicense();

                                                            if (getStr.equalsIgnoreCase("true")) {
                                                                str += "上鎖成功";
                                                            } else {
                                                                str += "上鎖失敗";
                                                            }
                                                            final String myStr = str;
                                                            holder.txt_Btn5.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(context1, myStr, Toast.LENGTH_SHORT).show();
                                                                    if (getStr.equalsIgnoreCase("true")) {
                                                                        holder.txt_Btn5.setText("解鎖");
                                                                        //修改Lock鎖頭狀態
                                                                        list.get(position).setLock("true");
                                                                        holder.allBtn.setVisibility(View.GONE);
                                                                    }


                                                                    dialogInterface.dismiss();
                                                                }
                                                            });

                                                        } catch (Exception e) {
                                                            // On any exception the dialog is still closed and a
                                                            // failure toast is shown.
                                                            e.printStackTrace();
                                                            holder.txt_Btn5.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(context1, item.getLicense() + "上鎖失敗", Toast.LENGTH_SHORT).show();
                                                                    dialogInterface.dismiss();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }).start();


                                            }


                                            break;
                                            case 1: {
                                                Intent itPrevent = new Intent(context1, PreventTheftActivity.class);
                                                itPrevent.putExtra("IMEI", item.getIMEI());
                                                itPrevent.putExtra("carNum", item.getLicense());
                                                // TYPE_SINGLE selects PreventTheftActivity's
                                                // single-car mode, which takes the IMEI and license
                                                // from the extras.
                                                itPrevent.putExtra("type", PreventTheftActivity.TYPE_SINGLE);
                                                context1.startActivity(itPrevent);
                                                dialogInterface.dismiss();
                                            }
                                            break;
                                        }
                                    }
                                })
                                .create().show();
                    }
                }
            });
        }
        return view;

    }


    /**
     * 發動/拒動
     *
     * @param status AV011發動  AV010拒動
     */
    private void sendOilData(final String IMEI, final String IP, final int port, final String status) {
        // Each call opens its own socket on a new thread and writes one framed command without
        // waiting for a reply. Connection or write errors are only printed, so the caller is never
        // told whether the command went through.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket ClientSocket = new Socket(IP, port)) {
                    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(ClientSocket.getOutputStream()));
                    BufferedReader in = new BufferedReader(new InputStreamReader(ClientSocket.getInputStream()));
                    if (ClientSocket.isConnected()) {
                        // Frame is "(00" + IMEI + status + ")". For example, IMEI 123 with AV011
                        // gives "(00123AV011)".
                        String str = "(00" + IMEI + status + ")";

                        out.write(str);
                        out.flush();
                        out.close();
                    }
                    ClientSocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on a worker thread and publishResults on the UI thread. The first
        // pass copies list into originalitem, and all later passes filter that copy.
        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String strFilter = constraint.toString();
                FilterResults results = new FilterResults();
                if (originalitem == null) {
                    synchronized (this) {
                        originalitem = new ArrayList<CarInfoBean>(list);
                    }
                }
                if (strFilter != null && strFilter.length() > 0) {
                    // "全部車輛" and an empty constraint both return a full copy of the snapshot.
                    // "未分配車輛" keeps records whose team is empty.
                    if (strFilter.equals("全部車輛")) {
                        synchronized (this) {
                            ArrayList<CarInfoBean> list = new ArrayList<CarInfoBean>(originalitem);
                            results.values = list;
                            results.count = list.size();
                        }
                    } else if (strFilter.equals("未分配車輛")) {
                        ArrayList<CarInfoBean> filteredItem = new ArrayList<CarInfoBean>();
                        for (CarInfoBean carInfo : originalitem) {
                            if (TextUtils.isEmpty(carInfo.getTeam())) {
                                filteredItem.add(carInfo);
                            }
                        }
                        results.count = filteredItem.size();
                        results.values = filteredItem;
                    } else {
                        // Any other text is a case-sensitive substring match on status, license,
                        // IMEI or team. For example, "AB" keeps a record whose license is
                        // "AB-1234".
                        ArrayList<CarInfoBean> filteredItem = new ArrayList<CarInfoBean>();
                        for (CarInfoBean carInfo : originalitem) {
                            if (carInfo.getStatus().contains(strFilter) || carInfo.getLicense().contains(strFilter) || carInfo.getIMEI().contains(strFilter) || carInfo.getTeam().contains(strFilter)) {
                                filteredItem.add(carInfo);
                            }
                        }
                        results.count = filteredItem.size();
                        results.values = filteredItem;
                    }
                } else {
                    synchronized (this) {
                        ArrayList<CarInfoBean> list = new ArrayList<CarInfoBean>(originalitem);
                        results.values = list;
                        results.count = list.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                try {
                    // The adapter now reads the filtered copy. An empty result invalidates the
                    // view instead of just refreshing it.
                    list = (ArrayList<CarInfoBean>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                } catch (Exception e) {
                }
            }
        };
        return filter;
    }


}
