/*
 * Shows the vehicles from src_carlist's static lists in a searchable list. Tapping one opens
 * src_selTrackBack with that vehicle's IMEI and licence as the setIMEI and selName extras. The
 * adapter is built on the UI thread after onCreate returns, and the search box filters it as the
 * user types. Each bottom-bar target finishes this activity, and confirming the back-key dialog
 * ends the whole process.
 */
package com.example.johnny.car360;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.example.johnny.car360.activity.ReportTypeSelectActivity;
import com.example.johnny.car360.activity.src_MapsActivity_AllCar;
import com.example.johnny.car360.activity.src_Setting;

import java.util.ArrayList;
import java.util.List;

public class src_selTrack_sCar extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    SearchView _searchView1;
    ListView _listView1;
    BottomNavigationView _navigationView1;
    adpter_View adapter,m_adpterView;
    List my_list;
    public final List<String> sIMEI = new ArrayList<String>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_seltrack_scar);
        _searchView1 = (SearchView) findViewById(R.id.searchView1);
        _listView1 = (ListView) findViewById(R.id.listView1);
        // Keeps the search field expanded, but without focus, when the screen opens.
        _searchView1.setIconifiedByDefault(false);
        _searchView1.setFocusable(false);
        setSearch_function();
        _navigationView1 = (BottomNavigationView) findViewById(R.id.navigationView01);
        _navigationView1.setOnNavigationItemSelectedListener(this);
        _navigationView1.getMenu().getItem(2).setChecked(true);
        my_list = new ArrayList<>();
        UpdateCarList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //在主線程中更新資料
    public void UpdateCarList() {
        try {
            // The new thread only posts back to the UI thread, so the adapter is created and
            // attached on the main thread after onCreate returns. Until that runnable runs,
            // adapter is null.
            new Thread() {
                public void run() {
                    src_selTrack_sCar.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new adpter_View(src_selTrack_sCar.this, src_carlist.carInfoList, src_carlist.carAndAddressLst);
                            adapter.setTemp(src_carlist.carInfoTemp);
                            _listView1.setAdapter(adapter);
                            _listView1.setTextFilterEnabled(true);
                            _listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intentMap = new Intent(src_selTrack_sCar.this, src_selTrackBack.class);
                                    // Reads the clicked row from the adapter's list, not from
                                    // src_carlist's lists. These are the two extra keys
                                    // src_selTrackBack reads in initView.
                                    intentMap.putExtra("setIMEI", adapter.list.get(position).getIMEI());
                                    intentMap.putExtra("selName", adapter.list.get(position).getLicense());
                                    startActivity(intentMap);
                                    finish();
                                }
                            });
                        }
                    });
                }
            }.start();
        } catch (Exception ea) {
            Log.e("eeeee", "eeeeee+" + ea.toString());
        }
    }

    private void setSearch_function() {
        _searchView1.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change refilters the adapter built in UpdateCarList. Returning true
                // marks the change as handled, while submit returns false and keeps the default
                // behaviour.
                adapter.getFilter().filter(newText);
                return true;
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item1:
                Intent intentCarList = new Intent(src_selTrack_sCar.this, src_carlist.class);
                startActivity(intentCarList);
                finish();
                break;
            case R.id.item3:
                Intent intentAll = new Intent(src_selTrack_sCar.this, src_MapsActivity_AllCar.class);
                startActivity(intentAll);
                finish();
                break;
            case R.id.item6:
                startActivity(new Intent(this, ReportTypeSelectActivity.class));
                finish();
                break;
            case R.id.item5:
                Intent intentSetting = new Intent(src_selTrack_sCar.this, src_Setting.class);
                startActivity(intentSetting);
                finish();
                break;
        }
        // Returning true lets the bar show the tapped item as selected. Unhandled ids do nothing.
        return true;
    }

    //返回鍵退出程式
    @Override
    public void onBackPressed() {
        AlertDialog.Builder myDialog = new AlertDialog.Builder(src_selTrack_sCar.this);
        myDialog.setMessage("是否退出本程式");
        myDialog
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int i) {
                        // Cancelling only closes the dialog and stays on this screen.
                        dialog.dismiss();
                    }
                }).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // Kills the app's own process instead of finishing the activity, so every screen
                // of the app ends at once.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).create().show();

    }

}
