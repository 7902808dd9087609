/*
 * Shows the shared vehicle list with a search box, refreshes it on a timer, and opens the chase
 * map for a tapped vehicle. The data lives in static fields of src_carlist (carInfoList,
 * carAndAddressLst, carInfoTemp, reciprocalMaxSecond). Each timer tick rebuilds the adapter from
 * these fields on the UI thread and reapplies the current search text. The timer starts in
 * onCreate, is cancelled in onStop and is recreated in onResume. The bottom navigation bar opens
 * the other screens and finishes this one.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.example.johnny.car360.activity.src_MapsActivity_AllCar;
import com.example.johnny.car360.activity.src_MapsActivity_chasing;
import com.example.johnny.car360.activity.src_Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class src_carlist_chasing extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    BottomNavigationView _navigationView1;
    SearchView _searchView1;
    ListView _listView1;
    adpter_View adapter;
    adpter_View m_adpterView;
    List my_list;
    public final List<String> sIMEI = new ArrayList<>();
    /**
     * Non-null from construction, so the first onResume after onCreate leaves the timer from
     * setTime alone. onStop sets it to null, which is the signal for onResume to build a new one.
     */
    Timer sTimer = new Timer();
    /**
     * Used only for the first schedule. A TimerTask cannot be scheduled twice, which is why
     * onResume creates a fresh task.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            UpdateCarList();
            Log.e("eeeeeaaaaabbbbb","eeeeeaaaaabbbbb");
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_carlist_chasing);

        _searchView1 = (SearchView)findViewById(R.id.searchView1);
        _listView1 = (ListView)findViewById(R.id.listView1);
        _searchView1.setIconifiedByDefault(false);
        _searchView1.setFocusable(false);
        setSearch_function();

        _navigationView1=(BottomNavigationView)findViewById(R.id.navigationView01);
        _navigationView1.setOnNavigationItemSelectedListener(src_carlist_chasing.this);
        // Marks the second menu item as the current screen.
        _navigationView1.getMenu().getItem(1).setChecked(true);
        my_list = new ArrayList();
        setTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sTimer == null) {
            sTimer = new Timer();
            // A cancelled Timer cannot take new tasks, hence a new Timer here. The first refresh
            // comes after 600 ms, then one every reciprocalMaxSecond seconds; for example, a value
            // of 30 gives a period of 30000 ms.
            sTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    UpdateCarList();
                }
            }, 600, src_carlist.reciprocalMaxSecond * 1000);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling while the screen is hidden ends the refreshes, and setting the field to null
        // is what lets onResume restart them.
        if (sTimer != null){
            sTimer.cancel();
            sTimer = null;
        }
    }
    private void setTime(){
        sTimer.schedule(task,600,src_carlist.reciprocalMaxSecond*1000);
    }
    public void UpdateCarList(){
        // Called on the timer's thread. The work is handed to runOnUiThread because the ListView
        // and its adapter may only be touched on the UI thread.
        new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            //取得使用者車輛資料
                            adapter = new adpter_View(src_carlist_chasing.this, src_carlist.carInfoList,src_carlist.carAndAddressLst);
                            adapter.setTemp(src_carlist.carInfoTemp);
                            _listView1.setAdapter(adapter);
                            _listView1.setTextFilterEnabled(true);
                            // Reapplies the query so that a search survives the refresh. This also
                            // covers text typed during the first 600 ms, while adapter was still
                            // null.
                            adapter.getFilter().filter(_searchView1.getQuery());
                            _listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intentMap = new Intent(src_carlist_chasing.this,src_MapsActivity_chasing.class);
                                    // Reads the IMEI from adapter.list at the clicked position and
                                    // passes it to the chase map as extra setIMEI; this screen
                                    // then finishes.
                                    intentMap.putExtra("setIMEI",adapter.list.get(position).getIMEI());
                                    startActivity(intentMap);
                                    src_carlist_chasing.this.finish();
                                }
                            });
                        }catch (Exception ea){
                            Log.e("eeeee","eeeeee+"+ea.toString());
                        }
                    }
                });
            }
        }.start();
    }
    private void setSearch_function(){
        _searchView1.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false hands submission back to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // adapter is null until the first tick, so text changes before then are picked up
                // only by the filter call in UpdateCarList.
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // item1, item3, item4 and item5 each open their screen and finish this one. Any other id,
        // including this screen's own item, does nothing, and returning true keeps the tapped item
        // shown as selected.
        switch (item.getItemId()) {
            case R.id.item1:
                Intent intentCarList = new Intent(this, src_carlist.class);
                startActivity(intentCarList);
                this.finish();
                break;
            case R.id.item3:
                Intent intentAll = new Intent(this, src_MapsActivity_AllCar.class);
                startActivity(intentAll);
                this.finish();
                break;
            case R.id.item4:
                Intent intentTrack = new Intent(this, src_selTrack_sCar.class);
                startActivity(intentTrack);
                this.finish();
                break;
            case R.id.item5:
                Intent intentSetting = new Intent(this, src_Setting.class);
                startActivity(intentSetting);
                this.finish();
                break;
        }
        return true;
    }
}
