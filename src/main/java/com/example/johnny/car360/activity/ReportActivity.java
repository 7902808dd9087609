/*
 * Shows a list report for one vehicle, built from data passed in the launching intent. onCreate
 * binds the views, then initData reads the "type", "name" and "dataList" extras. It splits each
 * comma-separated record into an ItemInfo according to type and hands the list to
 * ReportListAdapter. The adapter reads the activity's type, name and typeStrs fields to build each
 * row's text: a duration for types 2 and 3, a running distance total for type 4, and otherwise a
 * button that opens a geo URI. sleepStatus keeps the screen on or lets it sleep, based on a shared
 * static flag.
 */
package com.example.johnny.car360.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.johnny.car360.R;
import com.example.johnny.car360.src_carlist;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportActivity extends AppCompatActivity {

  private static final String TAG = "ReportActivity";
  /**
   * The index order matches the "type" extra codes 0 to 7, so typeStrs[type] gives the label for
   * each report (5 and 6 open other screens).
   */
  private String[] typeStrs = new String[]{"啟動", "超速", "怠速", "熄火", "里程", "軌跡", "ETC試算", "失聯"};

  private RecyclerView recyclerView;
  private TextView titleTv;
  private TextView subTitleTv;
  /**
   * Set once in initData and read by the adapter on every bind, so all rows on one screen follow
   * the same type rules.
   */
  private int type;
  private String name;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_report);
    initView();
    initData();

    // Runs after initData even when initData has already called finish().
    sleepStatus();
  }

  public void sleepStatus(){
   // Reads a static flag owned by another class. The window flag is applied only from onCreate, so
   // a later change to the flag takes effect only when this screen is opened again.
   if(src_carlist.sleepLock){
     Log.e("","  螢幕亮");
     getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   }else{
     Log.e("","  螢幕 休眠");
     getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   }
  }

  private void initView() {
    titleTv = (TextView) findViewById(R.id.titleTv);
    subTitleTv = (TextView) findViewById(R.id.subTitleTv);
    recyclerView = (RecyclerView) findViewById(com.example.johnny.car360.R.id.recyclerView);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(linearLayoutManager);

    findViewById(com.example.johnny.car360.R.id.imgBack).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  private void initData() {
    type = getIntent().getIntExtra("type", -1);   //0:啟動  1:超速  2:怠速  3:熄火  4:里程
    // -1 is the default when the "type" extra is absent. Any other value must be 0 to 7 because it
    // indexes typeStrs.
    if (type == -1) {
      finish();
      // finish() does not return from the method, so the toast still shows. It is the else branch
      // that skips reading the other extras.
      Toast.makeText(ReportActivity.this, "發生未知錯誤", Toast.LENGTH_SHORT).show();
    } else {
      name = getIntent().getStringExtra("name");
      List<String> dataList = getIntent().getStringArrayListExtra("dataList");

      Log.d(TAG, "initData: " + dataList.size());

      titleTv.setText(typeStrs[type] + "報表");
      // The count is the number of raw records. For types 5 and 6 it differs from the rows shown,
      // because the switch below adds no rows for them.
      subTitleTv.setText("車牌 : " + name + "   筆數 : " + dataList.size());

      List<ItemInfo> list = new ArrayList<>();
      for (String info : dataList) {
        // Field order per type: for 0 and 7, time, address, lon, lat; for 1, time, address, speed,
        // lon, lat; for 2 and 3, start, end, address, lon, lat; for 4, time and distance. A record
        // with fewer fields throws ArrayIndexOutOfBoundsException.
        String[] data = info.split(",");
        switch (type) {
          case 0:   //0:啟動
          case 7:   //7:失聯
            list.add(new ItemInfo(data[0], "", data[1], "", "", data[3], data[2]));
            break;
          case 1:   //1:超速
            list.add(new ItemInfo(data[0], "", data[1], data[2], "", data[4], data[3]));
            break;
          case 2:   //2:怠速
            list.add(new ItemInfo(data[0], data[1], data[2], "", "", data[4], data[3]));
            break;
          case 3:   //3:熄火
            list.add(new ItemInfo(data[0], data[1], data[2], "", "", data[4], data[3]));
            break;
          case 4:   //4:里程
            list.add(new ItemInfo(data[0], "", "", "", data[1], "", ""));
            break;
        }
      }

      recyclerView.setAdapter(new ReportListAdapter(list));
    }
  }

  class ReportListAdapter extends RecyclerView.Adapter {

    private List<ItemInfo> list;
    private SimpleDateFormat format;

    public ReportListAdapter(List<ItemInfo> list) {
      this.list = list;
      // Start and end times must match this pattern, or no duration is added in bindDataByType.
      format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(ReportActivity.this).inflate(R.layout.cell_report, null);
      MyRecyclerViewHolder myRecyclerViewHolder = new MyRecyclerViewHolder(view);

      // Overspeed rows get red text once, when the holder is created. Recycled holders keep that
      // color, which stays consistent because type is fixed for the screen.
      if (type == 1) {
        myRecyclerViewHolder.stateTimeTv.setTextColor(Color.RED);
      }

      return myRecyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      MyRecyclerViewHolder viewHolder = (MyRecyclerViewHolder) holder;
      final ItemInfo info = list.get(position);
      String[] texts = bindDataByType(info);
      viewHolder.stateTimeTv.setText(texts[0]);
      viewHolder.addressTv.setText(texts[1]);

      if (type == 4) {
        // running total of the distances up to and including this row
        float totalDistance = 0;
        // The sum restarts from row 0 on every bind, so the cost grows with position. Example:
        // distances "1.5" and "2.0" show 3.5 on the second row. A distance that is not a number
        // throws NumberFormatException.
        for (int i = 0; i <= position; i++) {
          totalDistance += Float.parseFloat(list.get(i).distance);
        }
        viewHolder.addressTv.setText("總里程 : " + totalDistance + " km");
        // Mileage records carry no coordinates, so there is nothing to show on a map.
        viewHolder.mapImageBtn.setVisibility(View.GONE);
      } else {
        // The listener captures this row's info, so a recycled holder gets a fresh listener for
        // its new row each time it is bound.
        viewHolder.mapImageBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Create a Uri from an intent string. Use the result to create an Intent.
            Uri gmmIntentUri = Uri.parse("geo:" + info.lat + "," + info.lon + "?q=" + info.lat + "," + info.lon + "(" + name + " " + typeStrs[type] + " " + info.startTime + ")");
            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Make the Intent explicit by setting the Google Maps package
            mapIntent.setPackage("com.google.android.apps.maps");
            // Attempt to start an activity that can handle the Intent
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
              // If no installed app can handle the intent, the click does nothing.
              startActivity(mapIntent);
            }
          }
        });
      }

    }

    /**
     * Returns the heading text (type label plus type-specific fields) and the second line. For
     * type 4 the caller overwrites the second line with the running total.
     */
    private String[] bindDataByType(ItemInfo info) {
      //0:啟動  1:超速  2:怠速  3:熄火  4:里程
      String[] texts = new String[2];
      texts[0] = typeStrs[type];
      switch (type) {
        case 0:
        case 7:
          texts[0] = texts[0] + "  " + info.startTime;
          texts[1] = info.address;
          break;
        case 1:
          texts[0] = texts[0] + "  " + info.startTime + "  " + info.speed + " km/h";
          texts[1] = info.address;
          break;
        case 2:
        case 3:
          texts[0] = texts[0] + " " + info.startTime;
          try {
            Date dateStart = format.parse(info.startTime);
            Date dateEnd = format.parse(info.endTime);
            // Example: 10:00:00 to 11:02:05 is 3725 s. 3725 % 60 gives 5 seconds, 3725 / 60 is 62,
            // 62 % 60 gives 2 minutes and 62 / 60 gives 1 hour. An end before the start gives
            // negative parts.
            Long time = (dateEnd.getTime() - dateStart.getTime()) / 1000;
            int second = (int) (time % 60);
            int minute = (int) ((time / 60) % 60);
            int hour = (int) ((time / 60) / 60);
            texts[0] = texts[0] + "  " + hour + "時" + minute + "分" + second + "秒";
          } catch (ParseException e) {
            // On a parse failure the heading keeps only the label and start time, and the row is
            // still shown.
            e.printStackTrace();
          }
          texts[1] = info.address;
          break;
        case 4:
          texts[0] = texts[0] + "  " + info.startTime + "  " + info.distance + " km";
          texts[1] = "";
          break;
      }
      return texts;
    }

    @Override
    public int getItemCount() {
      return list.size();
    }

    class MyRecyclerViewHolder extends RecyclerView.ViewHolder {

      TextView stateTimeTv;
      TextView addressTv;
      ImageButton mapImageBtn;

      public MyRecyclerViewHolder(View itemView) {
        super(itemView);
        stateTimeTv = itemView.findViewById(R.id.stateTimeTv);
        addressTv = itemView.findViewById(R.id.addressTv);
        mapImageBtn = itemView.findViewById(R.id.mapImageBtn);
      }
    }

  }

  /**
   * One parsed record. Fields that a type does not supply are empty strings, not null.
   */
  class ItemInfo {

    String startTime;
    String endTime;
    String address;
    String speed;
    String distance;
    String lat;
    String lon;

    public ItemInfo(String startTime, String endTime, String address, String speed, String distance, String lat, String lon) {
      this.startTime = startTime;
      this.endTime = endTime;
      this.address = address;
      this.speed = speed;
      this.distance = distance;
      this.lat = lat;
      this.lon = lon;
    }
  }
}
