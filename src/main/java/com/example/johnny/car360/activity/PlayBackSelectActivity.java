/*
 * Builds the channel spinner from the car's number of shots, read out of the "data" bundle. On the
 * search button it turns the date picker's day into a start Calendar and an end Calendar. These go
 * into an intent for PlayBackSelectTimeActivity together with the selected 0-based channel
 * position and a fixed fileLocation.
 */
package com.example.johnny.car360.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.example.johnny.car360.CarInfoBean;
import com.example.johnny.car360.R;
import com.example.johnny.car360.src_carlist;

import java.util.Calendar;

/**
 * Picks the channel and day of a car's recordings, then opens PlayBackSelectTimeActivity with the
 * car's "data" bundle passed on unchanged.
 */
public class PlayBackSelectActivity extends AppCompatActivity {
    private Spinner spChannel;
    private DatePicker datePicker;

    /**
     * Same keep-screen-on rule as the other screens: the flag is on while src_carlist.sleepLock is
     * set and off otherwise.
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
        setContentView(R.layout.activity_play_back_select);
        sleepStatus();

        // Declared final so the click listener below can pass the same bundle on. A missing "data"
        // extra leaves this null, and the next line then throws.
        final Bundle data = getIntent().getBundleExtra("data");
        CarInfoBean item = (CarInfoBean) data.getSerializable("data");

        // Channels are shown 1..numberOfShots; the position sent on is 0 based.
        int shots = (int) Double.parseDouble(item.getNumberOfShots());
        String[] channels = new String[shots];
        for (int i = 0; i < shots; i++) {
            channels[i] = String.valueOf(i + 1);
        }
        spChannel = (Spinner) findViewById(R.id.spChannel);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, channels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spChannel.setAdapter(adapter);

        datePicker = (DatePicker) findViewById(R.id.datePicker);

        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole picked day, 00:00:00 to 23:59:59.
                Calendar start = Calendar.getInstance();
                // DatePicker and Calendar both count months from 0, so the picked month passes
                // straight through.
                start.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
                // The end is a clone, so changing its time leaves start at midnight.
                Calendar end = (Calendar) start.clone();
                end.set(Calendar.HOUR_OF_DAY, 23);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);

                Intent intent = new Intent(PlayBackSelectActivity.this, PlayBackSelectTimeActivity.class);
                intent.putExtra("data", data);
                // With a count of 0 the spinner is empty, and the position sent is -1.
                intent.putExtra("channel", spChannel.getSelectedItemPosition());
                // 2 searches by license first (PlayBackSelectTimeActivity's default).
                intent.putExtra("fileLocation", 2);
                // Calendar is Serializable, so both values travel as Serializable extras under
                // "start" and "endTime".
                intent.putExtra("start", start);
                intent.putExtra("endTime", end);
                startActivity(intent);
            }
        });
    }
}
