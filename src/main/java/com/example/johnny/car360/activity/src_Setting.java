package com.example.johnny.car360.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.johnny.car360.CarInfoBean;
import com.example.johnny.car360.MyService;
import com.example.johnny.car360.R;
import com.example.johnny.car360.src_carlist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Activity behind the settings tab of the bottom navigation bar (menu index 4). Every preference
 * it writes goes to the single "car360_Login" file, under keys that src_carlist and MyService may
 * also read.
 */
public class src_Setting extends AppCompatActivity {
    private static final String TAG = "src_Setting";
    //設定與登入
    BottomNavigationView _navigationView1;//BottomNavigationView的物件
    Button btn_login, btn_memory;
    EditText edittext_pwd, edittext_team;
    Switch mSwitch1, mSwitch2, mSwitch3, mSwitch4, mSwitch5, mSwitchSleep;//開關
    SeekBar seekBar1;
    TextView textView_t;
    AutoCompleteTextView edittext_user;
    LinearLayout userLayout;
    /**
     * Countdown length in seconds shown by the seek bar, always derived as progress*5+15. Progress
     * 0 gives 15 s, progress 3 gives 30 s, and each step adds 5 s.
     */
    private int reciprocalSecond = 0;
    /**
     * Public static flag that the seek bar listener sets to true on every user-driven progress
     * change. No code in this class sets it back to false.
     */
    public static Boolean upSetTime = false;//判斷設定時間有沒有更改
    /**
     * Index of the chosen notice sound: 0 is the system default notification, 1 to 3 are the raw
     * sound1 to sound3. Choosing a sound only changes this field; the "voiceNum" preference is
     * written when the dialog's submit button is pressed.
     */
    int voiceNum = 0;//選擇的提示音

    /**
     * listUser, listPwd and listTeam are parallel: index i in each list belongs to the same
     * remembered login. readLogin rebuilds all three together, so their sizes stay equal.
     */
    List<String> listUser = new ArrayList<>();
    List<String> listPwd = new ArrayList<>();
    List<String> listTeam = new ArrayList<>();

    Button lockAllBtn;
    Button unLockAllBtn;

    /**
     * The dialogs are kept in fields so listeners created later can dismiss them. The driver-name
     * submit handler closes both driver dialogs through these fields.
     */
    private AlertDialog alertDialogSetDriverSelectCar;
    private AlertDialog alertDialogSetDriver;
    private AlertDialog alertDialogSetNoticeVoice;
    private AlertDialog alertDialogSetTemp;

    private TextView tvAlertTemp;


    /**
     * One listener shared by the five alert switches and the sleep switch, told apart by view id.
     * Each alert case writes a boolean key and copies the same value into the matching src_carlist
     * static. The sleep case only stores the "sleep" key.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The preferences object is fetched on each toggle, so every change goes straight to
            // the shared file.
            SharedPreferences saveSetting = getSharedPreferences("car360_Login", Context.MODE_PRIVATE);//save参数
            SharedPreferences.Editor saveEdit = saveSetting.edit(); //设定要save参数
            switch (compoundButton.getId()) {
                case R.id.switch1:
                    saveEdit.putBoolean("startAlert", b);
                    src_carlist.startAlert = b;
                    break;
                case R.id.switch2:
                    saveEdit.putBoolean("stopAlert", b);
                    src_carlist.stopAlert = b;
                    break;
                case R.id.switch3:
                    saveEdit.putBoolean("idleAlert", b);
                    src_carlist.idleAlert = b;
                    break;
                case R.id.switch4:
                    saveEdit.putBoolean("speedingAlert", b);
                    src_carlist.speedingAlert = b;
                    break;
                case R.id.switch5:
                    saveEdit.putBoolean("temperatureAlert", b);
                    src_carlist.temperatureAlert = b;
                    break;
                case R.id.switchSleep:
                    saveEdit.putBoolean("sleep", b);
                    Log.e("", "存入 " + b);
                    break;
            }
            // commit() writes synchronously on the UI thread. It also runs when the id matched no
            // case, and then it commits an empty edit.
            saveEdit.commit();  //提交参数设定
        }
    };

    /**
     * Any tap on the username, password or team field empties it, so the user retypes the value or
     * picks one from the dropdown or the memory list.
     */
    private View.OnClickListener editClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EditText editText = (EditText) view;
            editText.setText("");
        }
    };

    /**
     * Shared by the lock-all and unlock-all buttons. lock() first asks which lock mode to use,
     * while unLock() sends its request at once.
     */
    private View.OnClickListener lockClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lockAllBtn:
                    lock();
                    break;
                case R.id.unLockAllBtn:
                    unLock();
                    break;
            }
        }
    };

    /**
     * Login sends the current fields to the web service. The memory button lists the remembered
     * usernames in a dialog.
     */
    private View.OnClickListener btnOnClick = new View.OnClickListener() {//登入按鈕
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_login:
                    WebSer_selLogin();
                    break;
                case R.id.button_memory:
                    // toArray(new String[0]) returns an array sized to the list. With no
                    // remembered logins the dialog has no rows and shows only the cancel button.
                    String[] strArr = listUser.toArray(new String[0]);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(src_Setting.this)
                            .setItems(strArr, dialogOnClick)
                            .setNeutralButton("取消", dialogOnExit);
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * which is the tapped row index in listUser. Because the lists are parallel, the same index
     * also gives that login's password and team.
     */
    private DialogInterface.OnClickListener dialogOnClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            edittext_user.setText(listUser.get(which));
            edittext_pwd.setText(listPwd.get(which));
            edittext_team.setText(listTeam.get(which));
        }
    };
    /**
     * Does nothing itself; the dialog still closes because AlertDialog buttons dismiss it after
     * their listener runs.
     */
    private DialogInterface.OnClickListener dialogOnExit = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    /**
     * Raw "LoginArr" value with records split by "|" and fields by ",", for example
     * "amy,pw1,teamA|bob,pw2". readLogin fills it and WebSer_selLogin edits it and writes it back.
     */
    String readStr = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before readLogin, because readLogin attaches the dropdown adapter to
        // edittext_user, which initView looks up. In the other order that step would throw inside
        // readLogin's catch and the autocomplete would have no entries.
        setContentView(R.layout.layout_setting);//进入自动隐藏keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//点击edittext不弹出软键盘
        initView();

        readLogin();
    }

    /**
     * Applies src_carlist.sleepLock to this window: true keeps the screen on through
     * FLAG_KEEP_SCREEN_ON, false clears the flag so normal screen timeout applies. It is called
     * once at the end of initView.
     */
    public void sleepStatus() {

        if (src_carlist.sleepLock) {
            Log.e("", "  螢幕亮");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            Log.e("", "  螢幕 休眠");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Looks up every widget, fills them from the src_carlist statics, and only afterwards attaches
     * the change listeners, so filling them does not write preferences.
     */
    private void initView() {


        mSwitchSleep = (Switch) findViewById(R.id.switchSleep);//螢幕休眠開關
        lockAllBtn = (Button) findViewById(R.id.lockAllBtn);
        unLockAllBtn = (Button) findViewById(R.id.unLockAllBtn);
        lockAllBtn.setOnClickListener(lockClick);
        unLockAllBtn.setOnClickListener(lockClick);

        userLayout = (LinearLayout) findViewById(R.id.userLayout);
        // Tapping the empty area of the user section hides the keyboard. The focus check is needed
        // because the window token comes from the focused view, and with no focus there is no
        // token to pass.
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });
        edittext_user = (AutoCompleteTextView) findViewById(R.id.editText_user);
        edittext_pwd = (EditText) findViewById(R.id.editText_pwd);
        edittext_team = (EditText) findViewById(R.id.editText_team);
        edittext_user.setOnClickListener(editClick);
        edittext_pwd.setOnClickListener(editClick);
        edittext_team.setOnClickListener(editClick);
        btn_login = (Button) findViewById(R.id.button_login);
        btn_memory = (Button) findViewById(R.id.button_memory);
        mSwitch1 = (Switch) findViewById(R.id.switch1);
        mSwitch2 = (Switch) findViewById(R.id.switch2);
        mSwitch3 = (Switch) findViewById(R.id.switch3);
        mSwitch4 = (Switch) findViewById(R.id.switch4);
        mSwitch5 = (Switch) findViewById(R.id.switch5);

        tvAlertTemp = (TextView) findViewById(R.id.tvAlertTemp);
        // Shows the alert temperature currently held in src_carlist, for example 38.5 as "38.5°C".
        tvAlertTemp.setText(src_carlist.alertTemperature + "°C");
        seekBar1 = (SeekBar) findViewById(R.id.seekBar_Time);
        textView_t = (TextView) findViewById(R.id.textView_time);

        // Opens a dialog listing every car, with a search box above it. Picking a car opens the
        // driver-name dialog built in SetDriverAdapter.onBindViewHolder.
        findViewById(R.id.btnSetDriverName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(src_Setting.this);
                View view1 = LayoutInflater.from(src_Setting.this).inflate(R.layout.alert_view_choose_car, null);
                RecyclerView recyclerView = view1.findViewById(R.id.recyclerView);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(src_Setting.this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                // The adapter starts with the shared carInfoList itself. Filtering later gives the
                // adapter new lists, so the shared list is never changed by the search.
                final SetDriverAdapter myAdapter = new SetDriverAdapter(src_carlist.carInfoList);
                recyclerView.setAdapter(myAdapter);
                SearchView searchView = view1.findViewById(R.id.searchView);
                searchView.setIconifiedByDefault(false);
                searchView.setFocusable(false);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Each keystroke starts a new filter pass. Returning true marks the change
                        // as handled.
                        myAdapter.getFilter().filter(newText);
                        return true;
                    }
                });

                builder.setView(view1);
                // Kept in a field so the driver dialog's submit handler can close this list too.
                alertDialogSetDriverSelectCar = builder.create();
                alertDialogSetDriverSelectCar.show();
            }
        });

        // Shared by the four sound radio buttons and the submit button. rb1 plays the default
        // notification ringtone, rb2 to rb4 play sound1 to sound3, and each choice sets voiceNum.
        // Submit stores voiceNum under "voiceNum" but does not close the dialog.
        View.OnClickListener voiceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.rb1) {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone ringTone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    ringTone.play();//开启手机的默认声音
                    voiceNum = 0;
                } else if (view.getId() == R.id.btnSubmit) {
                    SharedPreferences saveSetting = getSharedPreferences("car360_Login", Context.MODE_PRIVATE);//save参数
                    SharedPreferences.Editor saveEdit = saveSetting.edit(); //设定要save参数
                    saveEdit.putInt("voiceNum", voiceNum);
                    saveEdit.commit();  //提交参数设定
                } else {
                    // mp stays null when the id matches none of rb2 to rb4, or when
                    // MediaPlayer.create returns null, and then nothing is played.
                    MediaPlayer mp = null;
                    if (view.getId() == R.id.rb2) {
                        mp = MediaPlayer.create(src_Setting.this, R.raw.sound1);
                        voiceNum = 1;
                    } else if (view.getId() == R.id.rb3) {
                        mp = MediaPlayer.create(src_Setting.this, R.raw.sound2);
                        voiceNum = 2;
                    } else if (view.getId() == R.id.rb4) {
                        mp = MediaPlayer.create(src_Setting.this, R.raw.sound3);
                        voiceNum = 3;
                    }
                    if (mp != null) {
                        // Frees the player when its clip finishes, so each preview does not keep a
                        // player alive.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.release();
                            }
                        });
                        try {
                            // MediaPlayer.create returns an already prepared player. stop() moves
                            // it to Stopped, prepare() makes it ready again, and start() plays it.
                            // Calling prepare() right after create() without stop() would be an
                            // illegal state change.
                            mp.stop();
                            mp.prepare();
                            mp.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


            }
        };

        findViewById(R.id.btnSetNoticeVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(src_Setting.this);
                View view1 = LayoutInflater.from(src_Setting.this).inflate(R.layout.alert_view_set_notice_voice, null);
                view1.findViewById(R.id.rb1).setOnClickListener(voiceClickListener);
                view1.findViewById(R.id.rb2).setOnClickListener(voiceClickListener);
                view1.findViewById(R.id.rb3).setOnClickListener(voiceClickListener);
                view1.findViewById(R.id.rb4).setOnClickListener(voiceClickListener);
                view1.findViewById(R.id.btnSubmit).setOnClickListener(voiceClickListener);
                builder.setView(view1);
                alertDialogSetNoticeVoice = builder.create();
                alertDialogSetNoticeVoice.show();
            }
        });

        // Opens a dialog with an edit box prefilled with the current alert temperature. Submit
        // parses it, saves it and updates the label.
        findViewById(R.id.btnAlertTemp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(src_Setting.this);
                View view1 = LayoutInflater.from(src_Setting.this).inflate(R.layout.alert_view_set_alert_temperature, null);
                ((EditText) view1.findViewById(R.id.edTemp)).setText(String.valueOf(src_carlist.alertTemperature));
                view1.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Float.parseFloat throws on empty or non-numeric text, for example "" or
                        // "abc". The catch then shows the invalid-temperature toast and nothing is
                        // saved. For "38.5" the value 38.5 is stored under "alertTemperature",
                        // copied to src_carlist and shown as "38.5°C".
                        String tempStr = ((EditText) view1.findViewById(R.id.edTemp)).getText().toString().trim();
                        try {
                            float temp = Float.parseFloat(tempStr);
                            SharedPreferences saveSetting = getSharedPreferences("car360_Login", Context.MODE_PRIVATE);//save参数
                            SharedPreferences.Editor saveEdit = saveSetting.edit(); //设定要save参数
                            saveEdit.putFloat("alertTemperature", temp);
                            saveEdit.commit();  //提交参数设定
                            src_carlist.alertTemperature =temp;
                            tvAlertTemp.setText(temp + "°C");
                            Toast.makeText(src_Setting.this, "警報溫度改變成功", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(src_Setting.this, "請輸入有效溫度", Toast.LENGTH_LONG).show();
                        }
                        // The dialog closes whether or not parsing succeeded.
                        alertDialogSetTemp.dismiss();
                    }
                });
                builder.setView(view1);
                alertDialogSetTemp = builder.create();
                alertDialogSetTemp.show();
            }
        });


        TextView textview_phone = (TextView) findViewById(R.id.textView_phoneName);
        TextView textview_android = (TextView) findViewById(R.id.textView_androidVer);
        _navigationView1 = (BottomNavigationView) findViewById(R.id.navigationView01);
        // Marks the fifth menu item as selected, since this screen is that tab.
        _navigationView1.getMenu().getItem(4).setChecked(true);
        //顯示目前登入的user與隊伍
        edittext_user.setText(src_carlist.login_user);
        edittext_pwd.setText(src_carlist.login_pwd);
        edittext_team.setText(src_carlist.login_team);

        // The switches are set here before their listener is attached further down, so restoring
        // state does not call onCheckedChangeListener and rewrite the preferences.
        mSwitch1.setChecked(src_carlist.startAlert);
        mSwitch2.setChecked(src_carlist.stopAlert);
        mSwitch3.setChecked(src_carlist.idleAlert);
        mSwitch4.setChecked(src_carlist.speedingAlert);
        mSwitch5.setChecked(src_carlist.temperatureAlert);
        mSwitchSleep.setChecked(src_carlist.sleepLock);



        // Reverses progress*5+15. A stored 30 gives (30-15)/5 = 3, shown as 30 s. Integer division
        // truncates, so a stored 32 also gives progress 3 and the label shows 30 s.
        int progress = (src_carlist.reciprocalMaxSecond - 15) / 5;
        seekBar1.setProgress(progress);
        // Rebuilding the value from progress keeps the label on the 5-second grid even when the
        // stored value lies between two steps.
        reciprocalSecond = progress*5+15;
        textView_t.setText(reciprocalSecond + "秒");

        //顯示手機廠商型號與安卓版本
        try {
            // Shows the device model and Android release. Any exception is only logged, and the
            // rest of initView still runs.
            textview_phone.setText("型號：" + Build.MODEL);
            textview_android.setText("版本：" + Build.VERSION.RELEASE);
        } catch (Exception ee) {
            Log.e("eeee", "eeee" + ee.toString());
        }


        btn_login.setOnClickListener(btnOnClick);
        btn_memory.setOnClickListener(btnOnClick);
        //listener
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Every drag step updates the label and the flag. The preference is written only
                // when the finger lifts, so dragging through many values causes one write.
                reciprocalSecond = i*5+15 ;
                textView_t.setText(reciprocalSecond + "秒");
                upSetTime = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //開始觸碰seekBar
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //停止觸碰seekBar
                SharedPreferences saveSetting = getSharedPreferences("car360_Login", Context.MODE_PRIVATE);//save参数
                SharedPreferences.Editor saveEdit = saveSetting.edit(); //设定要save参数
                saveEdit.putInt("reciprocalSecond", reciprocalSecond);//更新時間
                saveEdit.commit();  //提交参数设定
                // Both the maximum and the current countdown in src_carlist are set to the new
                // value, so the running countdown restarts from it.
                src_carlist.reciprocalMaxSecond = reciprocalSecond;
                src_carlist.reciprocalSecond = reciprocalSecond;
            }
        });
        mSwitch1.setOnCheckedChangeListener(onCheckedChangeListener);
        mSwitch2.setOnCheckedChangeListener(onCheckedChangeListener);
        mSwitch3.setOnCheckedChangeListener(onCheckedChangeListener);
        mSwitch4.setOnCheckedChangeListener(onCheckedChangeListener);
        mSwitch5.setOnCheckedChangeListener(onCheckedChangeListener);
        mSwitchSleep.setOnCheckedChangeListener(onCheckedChangeListener);
        // Each handled tab starts its activity and finishes this one, so the settings screen is
        // not left on the back stack. result is true even for ids with no case, such as this
        // screen's own tab, so the item can still show as selected.
        _navigationView1.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                boolean result = false;
                try {
                    switch (item.getItemId()) {
                        case R.id.item1:
                            Intent intentCarList = new Intent(src_Setting.this, src_carlist.class);
                            startActivity(intentCarList);
                            finish();
                            break;
                        case R.id.item3:
                            Intent intentAll = new Intent(src_Setting.this, src_MapsActivity_AllCar.class);
                            startActivity(intentAll);
                            finish();
                            break;
                        case R.id.item4:
                            Intent intentTrack = new Intent(src_Setting.this, CarStatusActivity.class);
                            startActivity(intentTrack);
                            finish();
                            break;
                        case R.id.item6:
                            startActivity(new Intent(src_Setting.this, ReportTypeSelectActivity.class));
                            finish();
                            break;
                    }
                    result = true;
                } catch (Exception ee) {
                }
                return result;
            }
        });
        // Called after the switches are restored, so the window flag matches
        // src_carlist.sleepLock.
        sleepStatus();
    }

    /**
     * Shows a two-choice list. Choice 0 sends a lock request for the user in the username field;
     * choice 1 opens PreventTheftActivity with TYPE_ALL and that user to pick an unlock time.
     */
    private void lock() {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(new String[]{"上鎖至解除鎖定", "自訂解鎖時間"}, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            // The SOAP call runs on its own thread, because Android throws
                            // NetworkOnMainThreadException for network I/O on the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String METHOD_NAME = "car360_PreventTheft";
                                        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
                                        // The username is read from the field on the background
                                        // thread. sIMEI and sTime are sent empty, and sSwitch is
                                        // the text "true" here, while unLock sends "false".
                                        request.addProperty("sUser", edittext_user.getText().toString());
                                        request.addProperty("sIMEI", "");
                                        request.addProperty("sTime", "");
                                        request.addProperty("sSwitch", true + "");
                                        // A SOAP 1.2 envelope with dotNet set to true uses the
                                        // .NET style of serialization in ksoap2.
                                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                                SoapEnvelope.VER12);
                                        envelope.dotNet = true;
                                        envelope.setOutputSoapObject(request);
                                        HttpTransportSE transport = new HttpTransportSE("http://203.0.113.10:9997");

                                        transport.call("http://tempuri.org/" + METHOD_NAME, envelope);
                                        // Get the response
                                        SoapPrimitive response2 = (SoapPrimitive) envelope.getResponse();
                                        // getResponse throws on a SOAP fault, and the cast throws
                                        // when the reply is not a primitive. Both go to the catch,
                                        // which shows the lock-failed toast.
                                        final String getStr = response2.toString().trim();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only a reply equal to "true", ignoring case and
                                                // surrounding spaces, counts as success.
                                                if (getStr.equalsIgnoreCase("true"))
                                                    Toast.makeText(src_Setting.this, "上鎖成功", Toast.LENGTH_SHORT).show();
                                                else
                                                    Toast.makeText(src_Setting.this, "上鎖失敗", Toast.LENGTH_SHORT).show();
                                                // The choice dialog is closed on the UI thread once
                                                // the reply or error is known, so it stays open
                                                // while the request runs.
                                                dialogInterface.dismiss();
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(src_Setting.this, "上鎖失敗", Toast.LENGTH_SHORT).show();
                                                dialogInterface.dismiss();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        } else {
                            // The second choice closes the dialog right away and leaves the rest
                            // to PreventTheftActivity.
                            Intent intent = new Intent(src_Setting.this, PreventTheftActivity.class);
                            intent.putExtra("type", PreventTheftActivity.TYPE_ALL);
                            intent.putExtra("user", edittext_user.getText().toString());
                            startActivity(intent);
                            dialogInterface.dismiss();
                        }
                    }
                }).create().show();


    }

    /**
     * Sends the unlock request at once, without a dialog, using the same method name as lock()
     * with sSwitch "false".
     */
    private void unLock() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String METHOD_NAME = "car360_PreventTheft";
                    SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
                    request.addProperty("sUser", edittext_user.getText().toString());
                    request.addProperty("sIMEI", "");
                    request.addProperty("sTime", "");
                    request.addProperty("sSwitch", false + "");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER12);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE transport = new HttpTransportSE("http://203.0.113.10:9997");

                    transport.call("http://tempuri.org/" + METHOD_NAME, envelope);
                    // Get the response
                    SoapPrimitive response2 = (SoapPrimitive) envelope.getResponse();
                    final String getStr = response2.toString().trim();
                    // The toast text is "解鎖" followed by "成功" only when the reply is "true",
                    // ignoring case, and by "失敗" otherwise.
                    String message = "";
                    message += "解鎖";
                    if (getStr.equalsIgnoreCase("true"))
                        message += "成功";
                    else
                        message += "失敗";
                    // Copied into a final local so the UI-thread Runnable can capture it.
                    final String messageFinal = message;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(src_Setting.this, messageFinal, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(src_Setting.this, "解鎖失敗", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    //讀取記憶陣列中的Login
    private void readLogin() {
        // The lists are cleared first so that a second call, such as the one after a successful
        // login, does not duplicate entries.
        try {
            listUser.clear();
            listPwd.clear();
            listTeam.clear();
            SharedPreferences readSetting = getSharedPreferences("car360_Login", Context.MODE_PRIVATE);
            readStr = readSetting.getString("LoginArr", "");
            Log.e("eeeeee", "LoginArr loaded");
            // The empty check matters because "".split returns one empty element, which would fail
            // at spltUP[1]. Example: "amy,pw1,teamA|bob,pw2" gives users [amy, bob], passwords
            // [pw1, pw2] and teams [teamA, bob], since a missing team defaults to the username.
            String[] spltUser = readStr.equals("") ? new String[0] : readStr.split("\\|");
            for (int ii = 0; ii < spltUser.length; ii++) {
                // A record with no comma throws ArrayIndexOutOfBoundsException at spltUP[1]. The
                // catch then logs it, the records before it stay in the lists, and no adapter is
                // attached.
                String[] spltUP = spltUser[ii].split(",");
                listUser.add(spltUP[0]);
                listPwd.add(spltUP[1]);
                if (spltUP.length > 2) {
                    listTeam.add(spltUP[2]);
                } else {
                    listTeam.add(spltUP[0]);
                }
            }
            // The dropdown adapter shows listUser, so the suggestions are the remembered
            // usernames.
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, listUser);
            edittext_user.setAdapter(arrayAdapter);
            edittext_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The tapped row's text is matched back to its index in listUser to fetch the
                    // parallel password and team. With duplicate usernames, indexOf returns the
                    // first one.
                    int n = listUser.indexOf(((TextView) view).getText().toString());
                    edittext_user.setText(listUser.get(n));
                    edittext_pwd.setText(listPwd.get(n));
                    edittext_team.setText(listTeam.get(n));
                }
            });
        } catch (Exception ee) {
            Log.e("eeeeee", "讀取記憶陣列錯誤" + ee.toString());
        }
    }

    //讀取webService  查詢並登入
    private void WebSer_selLogin() {
        // An empty team is filled with the trimmed username before the request, the same default
        // readLogin uses for records without a team.
        if (edittext_team.getText().toString().equals("")) {
            edittext_team.setText(edittext_user.getText().toString().trim());
        }

        Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                try {
                    // Calls car360_Login2 with the trimmed username, password and team read from
                    // the fields on this background thread.
                    String METHOD_NAME = "car360_Login2";
                    SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
                    request.addProperty("user", edittext_user.getText().toString().trim());
                    request.addProperty("pwd", edittext_pwd.getText().toString().trim());
                    request.addProperty("Team", edittext_team.getText().toString().trim());
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER12);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE transport = new HttpTransportSE("http://203.0.113.10:9997");

                    transport.call("http://tempuri.org/" + METHOD_NAME, envelope);
                    // Get the response
                    SoapPrimitive response2 = (SoapPrimitive) envelope.getResponse();

                    //存取登入Login
                    Log.e("eeeee", edittext_user.getText().toString().trim());
                    String getStr = response2.toString().trim();
                    Log.e("eeeee", getStr);
                    // Only the exact reply "OK", case-sensitive after trimming, counts as success.
                    // Any other reply shows the login-failed toast.
                    if (getStr.equals("OK")) {
                        SharedPreferences saveSetting = getSharedPreferences("car360_Login", Context.MODE_PRIVATE);//save参数
                        SharedPreferences.Editor saveEdit = saveSetting.edit(); //设定要save参数
                        // Stores the new login and clears "IMEIStr". MyService is then flagged
                        // through its companion setChangeUser(true).
                        saveEdit.putString("Car360_User", edittext_user.getText().toString().trim());
                        saveEdit.putString("Car360_Pwd", edittext_pwd.getText().toString().trim());
                        saveEdit.putString("Car360_Team", edittext_team.getText().toString().trim());
                        saveEdit.putString("IMEIStr", "");
                        // MyService()中換 user
                        MyService.Companion.setChangeUser(true);
                        // For a username already in the list, its old "user,pwd,team" text in
                        // readStr is replaced with the new password and team, for example
                        // "amy,pw1,teamA" becoming "amy,pw9,teamB".
                        int userIndex = listUser.indexOf(edittext_user.getText().toString().trim());
                        if (userIndex != -1) {
                            readStr = readStr.replace(listUser.get(userIndex) + "," + listPwd.get(userIndex) + "," + listTeam.get(userIndex), listUser.get(userIndex) + "," + edittext_pwd.getText().toString().trim() + "," + edittext_team.getText().toString().trim());
                        } else {
                            // A new user is appended, with "|" added only when readStr already has
                            // records, so the string never starts with a separator.
                            if (readStr.equals("")) {
                                readStr = readStr + edittext_user.getText().toString().trim() + "," + edittext_pwd.getText().toString().trim() + "," + edittext_team.getText().toString();
                            } else {
                                readStr = readStr + "|" + edittext_user.getText().toString().trim() + "," + edittext_pwd.getText().toString().trim() + "," + edittext_team.getText().toString();
                            }
                        }
                        saveEdit.putString("LoginArr", readStr);
                        saveEdit.commit();  //提交参数设定
                        Log.e("eeeee", "eeeee記憶成功" + edittext_user.getText().toString().trim());

                        // Rebuilds the parallel lists from the updated readStr, then opens the car
                        // list and finishes this screen.
                        readLogin();
                        Intent intentCarList = new Intent(src_Setting.this, src_carlist.class);
                        startActivity(intentCarList);
                        finish();
                    } else {
                        //提示登入失敗訊息
                        new Thread() {
                            public void run() {
                                runOnUiThread(new Runnable() {//用runOnUiThread方法，弹出对话框
                                    @Override
                                    public void run() {
                                        Toast.makeText(src_Setting.this, "登入失敗", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }.start();
                    }
                } catch (Exception ee) {
                    // Network errors, SOAP faults and cast failures all end here and show the same
                    // login-failed toast as a rejected login.
                    Log.e("eeeee", "eeeee登入失敗" + ee.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(src_Setting.this, "登入失敗", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        };
        // The request is started on a new thread so the UI thread never blocks on the SOAP call.
        new Thread(runnable1).start();
    }

    //觸碰事件 關閉軟鍵盤
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives touches that no child view consumed, so tapping empty space hides
        // the keyboard when a view has focus.
        Log.d("onTouchEvent", "onTouch");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    /**
     * Back asks for confirmation. Confirming kills the whole app process instead of finishing only
     * this activity, so no other screen remains behind it.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setMessage("是否退出本程式")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).create().show();
    }

    /**
     * RecyclerView adapter for the car-selection dialog. It draws each car as four text rows plus
     * a status icon, supports search filtering, and sends a driver rename for the tapped car.
     */
    class SetDriverAdapter extends RecyclerView.Adapter implements Filterable {

        /**
         * The list currently shown. It starts as the list passed in and is replaced by each filter
         * result.
         */
        private List<CarInfoBean> list;

        public SetDriverAdapter(List<CarInfoBean> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row's own root layout parameters are not applied
            // from a parent.
            View view = LayoutInflater.from(src_Setting.this).inflate(R.layout.layout_adpterview, null);
            RecyclerView.ViewHolder holder = new src_Setting.SetDriverAdapter.MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder = (src_Setting.SetDriverAdapter.MyViewHolder) holder;
            // The row layout's button strip and fifth text line are hidden because this dialog
            // only picks a car.
            myViewHolder.allBtn.setVisibility(View.GONE);
            final CarInfoBean item = list.get(position);

            // The icon is chosen by the first status substring that matches, in the order 怠速, 超速,
            // 熄火, 停車. A status containing none of them keeps ic_car01, and one containing both 怠速
            // and 超速 gets ic_car11.
            int pic = R.mipmap.ic_car01;
            if (item.getStatus().contains("怠速")) {
                pic = R.mipmap.ic_car11;
            } else if (item.getStatus().contains("超速")) {
                pic = R.mipmap.ic_car21;
            } else if (item.getStatus().contains("熄火")) {
                pic = R.mipmap.ic_car31;
            } else if (item.getStatus().contains("停車")) {
                pic = R.mipmap.ic_car51;
            }
            //載入裝置的圖片
            myViewHolder.img.setImageResource(pic);
            //第一行顯示車牌與時間
            myViewHolder.text1.setText(item.getLicense() + " " + item.getTime());
            //第二行顯示速度、電壓、狀態 、訊號、司機
            String s2 = "車速:" + item.getSpeed() +
                    (TextUtils.isEmpty(item.getVoltage()) ? "" : " 電壓:" + item.getVoltage()) +
                    " 狀態:" + item.getStatus() +
                    (TextUtils.isEmpty(item.getSignal()) ? "" : " 訊號:" + item.getSignal());
            // Voltage and signal are left out when empty, and the driver only when non-empty, so a
            // car with no data shows only speed and status.
            if (!item.getDriver().equals("")) {
                s2 += " 司機:" + item.getDriver();
            }
            myViewHolder.text2.setText(s2);
            //第三行顯示地址
            myViewHolder.text3.setText((item.getAddr().equals("") || item.getAddr().equals(";")) ? "查無地址" : item.getAddr());
            //第四行顯示接收時間與衛星數
            String s3 = "接收時間:" + item.getReceivingTimes() + (item.getSatellitesCount().equals("-1") ? "" : " 衛星數:" + item.getSatellitesCount());
            // A satellite count of "-1" hides the count and shows only the receive time.
            myViewHolder.text4.setText(s3);

            //設定司機名稱
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a row opens a dialog with that car's license and an edit box
                    // prefilled with its current driver.
                    AlertDialog.Builder builder = new AlertDialog.Builder(src_Setting.this);
                    View view1 = LayoutInflater.from(src_Setting.this).inflate(R.layout.alert_view_set_driver, null);
                    ((TextView) view1.findViewById(R.id.tvLicense)).setText(item.getLicense());
                    final EditText edDriver = view1.findViewById(R.id.edDriver);
                    edDriver.setText(item.getDriver());
                    view1.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends setDriver with the car's IMEI and the trimmed new name on a
                            // background thread. The result is reported later as a toast.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String METHOD_NAME = "setDriver";
                                        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
                                        request.addProperty("IMEI", item.getIMEI());
                                        request.addProperty("Name", edDriver.getText().toString().trim());
                                        Log.d(TAG, "run: " + item.getIMEI());
                                        Log.d(TAG, "run: " + edDriver.getText().toString().trim());
                                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                                SoapEnvelope.VER12);
                                        envelope.dotNet = true;
                                        envelope.setOutputSoapObject(request);
                                        HttpTransportSE transport = new HttpTransportSE("http://203.0.113.10:9997");

                                        transport.call("http://tempuri.org/" + METHOD_NAME, envelope);

                                        // The reply is turned into text without a cast. Only "ok",
                                        // ignoring case, counts as success.
                                        final String getStr = envelope.getResponse().toString();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(src_Setting.this, getStr.equalsIgnoreCase("ok") ? "司機名稱變更成功" : "司機名稱變更失敗", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(src_Setting.this, "司機名稱變更失敗", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }

                                }
                            }).start();
                            // Both dialogs close as soon as the request starts, without waiting
                            // for the reply. The car list and its filter are not refreshed here.
                            alertDialogSetDriverSelectCar.dismiss();
                            alertDialogSetDriver.dismiss();
                        }
                    });
                    builder.setView(view1);

                    alertDialogSetDriver = builder.create();
                    alertDialogSetDriver.show();
                }
            });


        }

        @Override
        public int getItemCount() {
            // Counts the current list, which after filtering is the filtered list rather than the
            // shared source.
            return list.size();
        }

        /**
         * Snapshot of the full list, taken on the first filter pass. Every later search runs
         * against this snapshot, so clearing the query brings back all cars even after narrower
         * searches.
         */
        List<CarInfoBean> originalItem;

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // An empty query returns a copy of the whole snapshot, so the adapter never
                    // shares a list with the snapshot.
                    CharSequence prefix = constraint.toString();

                    FilterResults result = new FilterResults();

                    // First initiate the original item if not have value
                    if (originalItem == null) {
                        originalItem = new ArrayList<>(list); // Saves the original data in originalItem
                    }

                    // Now do the filtering
                    // If constraint(CharSequence that is received) is empty returns a copy of originalItem
                    // else does the Filtering and returns FilteredArrList(Filtered)
                    if (prefix == null || prefix.toString().length() <= 0) {
                        ArrayList<CarInfoBean> list = new ArrayList<>(originalItem);
                        result.values = list;
                        result.count = list.size();
                    } else {

                        //Match title
                        ArrayList<CarInfoBean> FilteredArrList = new ArrayList<>();

                        for (int i = 0; i < originalItem.size(); i++) {

                            // Matches the query as a case-sensitive substring of the first
                            // space-separated token of each car's toString(). For a token
                            // "ABC-123", the query "123" matches and "abc" does not.
                            String title = originalItem.get(i).toString().split(" ")[0];
                            if (title.contains(prefix)) {
                                FilteredArrList.add(originalItem.get(i));
                            }

                        }


                        result.count = FilteredArrList.size();
                        result.values = FilteredArrList;
                    }
                    return result;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {

                    // Runs on the UI thread with the list built by performFiltering.
                    // notifyDataSetChanged rebinds every row because the whole list was replaced.
                    list = (ArrayList<CarInfoBean>) results.values;
                    notifyDataSetChanged();
                }
            };
            return filter;
        }


        /**
         * Caches the row's image and four text views so binding does not look them up again. The
         * fifth text line is hidden once, when the holder is created.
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
                itemView.findViewById(R.id.textView5).setVisibility(View.GONE);

            }
        }
    }

}
