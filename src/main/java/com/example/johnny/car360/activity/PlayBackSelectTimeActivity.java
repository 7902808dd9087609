/*
 * Searches a remote device for recorded files on one day and one channel, lists them, and opens
 * playback for a tapped entry. onCreate reads the vehicle record and options from the Intent,
 * points NetClient at the host, opens a search handle and starts the search, then posts
 * SearchRunnable on the main-thread Handler. SearchRunnable polls for result records and parses
 * each semicolon-separated record into a RecordFile; on end code 99 it hands the list to
 * MyAdapter. The search handle, the file list and the device identifier are shared by the poll
 * loop, the retry in searchOne, stopSearch and the adapter's click handler, and onDestroy calls
 * stopSearch so an open handle is stopped and closed.
 */
package com.example.johnny.car360.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.gviewer.NetClient;
import com.example.johnny.car360.CarInfoBean;
import com.example.johnny.car360.R;
import com.example.johnny.car360.src_carlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class PlayBackSelectTimeActivity extends AppCompatActivity {
    private static final String TAG = "PlayBackSelectTimeActiv";
    /**
     * Static, so each new instance of this activity overwrites the values left by the previous
     * one; onCreate sets both from the vehicle record.
     */
    public static String m_imei = "";
    public static String m_license = "";
    /**
     * These defaults are replaced from the vehicle record in onCreate before any search starts.
     */
    private String setIP = "203.0.113.10";
    private String setDevIdno = "91510970";
    private int setChn = 0;
    private String stream = "High";
    private String port = "6605";
    private String license;
    CarInfoBean m_item;

    /**
     * Created with the activity on the main thread, so every SearchRunnable pass runs on the UI
     * thread between other UI work.
     */
    private Handler mHandler = new Handler();
    private List<RecordFile> mFileList = new ArrayList<RecordFile>();
    /**
     * Zero means no open search; stopSearch and SearchRunnable both test it, and stopSearch resets
     * it after closing.
     */
    private long mSearchHandle = 0;
    private SearchRunnable mSearchRunnable = new SearchRunnable();
    /**
     * From the "fileLocation" extra, default 2: value 2 searches by license first, any other value
     * by IMEI, and the value is also passed to SFOpenSrchFile.
     */
    private int type;
    /**
     * Only the year, month and date of cs drive the search; ce is read but only logged.
     */
    private Calendar cs;
    private Calendar ce;

    private RecyclerView recyclerView;
    private RelativeLayout layoutLoadingBg;
    private TextView tvSearching;
    /**
     * Static retry counter: 0 lets the end-of-search branch retry once through searchOne, which
     * raises it so no second retry happens.
     */
    static int mSearchCount = 0;

    /**
     * Keeps the screen on while src_carlist.sleepLock is set and clears that flag otherwise;
     * called once from onCreate.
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
        setContentView(R.layout.activity_play_back_select_time);

        sleepStatus();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        layoutLoadingBg = (RelativeLayout) findViewById(R.id.layoutLoadingBg);
        tvSearching = (TextView) findViewById(R.id.tvSearching);

        Intent intent = getIntent();
        // The vehicle record arrives as a Serializable stored under "data" inside a bundle extra
        // that is also named "data".
        CarInfoBean item = (CarInfoBean) intent.getBundleExtra("data").getSerializable("data");

        setDevIdno = item.getIMEI();
        setChn = intent.getIntExtra("channel", 0);
        setIP = item.getHostIP();
        stream = item.getStream();
        port = item.getPort();
        license = item.getLicense();
        type = intent.getIntExtra("fileLocation", 2);
        cs = (Calendar) intent.getSerializableExtra("start");
        ce = (Calendar) intent.getSerializableExtra("endTime");
        ((TextView) findViewById(R.id.tvSubTitle)).setText(license + "-" + (setChn + 1));
        Log.e("", "開始時間" + cs.get(Calendar.WEEK_OF_YEAR) + "日期" + cs.get(Calendar.DATE));

        Log.e("", "結束時間" + ce);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Falls back to 6605 when the port text is not a number, e.g. "abc" prints a stack trace
        // and leaves p at 6605.
        int p = 6605;
        try {
            p = Integer.parseInt(port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        m_item = item;
        m_imei = item.getIMEI();
        m_license = item.getLicense();

        // Picks the identifier for the first search: type 2 uses the license, any other type the
        // IMEI; searchOne later swaps to the other one.
        if (type == 2) {
            setDevIdno = item.getLicense();
            Log.e("", " 帶入  車牌 :"+setDevIdno);
        } else {
            setDevIdno = item.getIMEI();
            Log.e("", " 帶入 設備  :"+setDevIdno);
        }

        Log.e("", "type為" + type);
        Log.e("", "setDevIdno :" + setDevIdno);

        // The same host is passed for both directory-server arguments, with the parsed port.
        NetClient.SetDirSvr(setIP, setIP, p, 0);

        mSearchHandle = NetClient.SFOpenSrchFile(setDevIdno, type, 2);

        mFileList.clear();
        mSearchCount = 0;
        // Calendar months are 0-based, so March (2) is sent as 3; -1 is the value the log below
        // labels as all file types.
        NetClient.SFStartSearchFile(mSearchHandle, cs.get(Calendar.YEAR), (cs.get(Calendar.MONTH) + 1), cs.get(Calendar.DATE)
                , -1, setChn, 0, 0x15180);
        Log.e("", " 開始搜尋檔案: " + mSearchHandle + "開始日期:月:" + (cs.get(Calendar.MONTH) + 1)
                + " 日:" + cs.get(Calendar.DATE) + " GPS_File_TYPE_ALL: -1  setChen:" + setChn);

        // The first poll runs 200 ms after the search starts; later polls are rescheduled by
        // SearchRunnable itself.
        mHandler.postDelayed(mSearchRunnable, 200);

        // The overlay shown here is hidden again at the end of every SearchRunnable pass, the
        // first one included.
        startLoading();
    }

    // 查無資料時，改用另一種設備識別重新搜尋
    public void searchOne() {
        // Raising the counter first keeps the end-of-search branch from retrying a second time.
        mSearchCount++;
        Log.e("", "searchOne msearchCount :  " + mSearchCount);
        // Swaps the identifier: type 2 first searched by license and now uses the IMEI, type 1
        // moves from IMEI to license, and any other type keeps the identifier it already had.
        if (type == 2) {
            setDevIdno = m_item.getIMEI();
        } else if (type == 1) {
            setDevIdno = m_item.getLicense();
        }

        // The previous handle was stopped and closed by stopSearch just before this call, so a new
        // one is opened here.
        mSearchHandle = NetClient.SFOpenSrchFile(setDevIdno, type, 2);
        Log.e("", " 再次搜尋:  - - -  : " + setDevIdno + " type:" + type);

        mFileList.clear();
        NetClient.SFStartSearchFile(mSearchHandle, cs.get(Calendar.YEAR), (cs.get(Calendar.MONTH) + 1), cs.get(Calendar.DATE)
                , -1, setChn, 0, 0x15180);

        // Polling must be restarted because stopSearch removed every pending SearchRunnable.
        mHandler.postDelayed(mSearchRunnable, 200);
    }

    protected void stopSearch() {
        // A repeated call does nothing once the handle is 0; the search is stopped before it is
        // closed, and pending polls are dropped so none reads a closed handle.
        if (0 != mSearchHandle) {
            NetClient.SFStopSearchFile(mSearchHandle);
            NetClient.SFCloseSearchFile(mSearchHandle);
            mHandler.removeCallbacks(mSearchRunnable);
            mSearchHandle = 0;
        }
    }

    @Override
    protected void onDestroy() {
        stopSearch();
        super.onDestroy();
    }

    /**
     * Posted to the UI thread; the adapter keeps the list reference it is given, so with mFileList
     * it shows later changes to that list.
     */
    private void setData(final List<RecordFile> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAdapter myAdapter = new MyAdapter(list);
                recyclerView.setAdapter(myAdapter);

            }
        });
    }

    /**
     * Drains results in one pass. 0 means one record arrived, 99 ends the search, and 100 ends it
     * without calling setData. Any other code (results not ready yet) ends the pass, and the poll
     * runs again 50 ms later.
     */
    final class SearchRunnable implements Runnable {

        @Override
        public void run() {
            boolean isFinished = false;
            if (0 != mSearchHandle) {
                while (true) {

                    byte[] result = new byte[1024];
                    Arrays.fill(result, (byte) 0);

                    // Fills result with one record of at most 1024 bytes; the return code decides
                    // which branch below runs.
                    final int ret = NetClient.SFGetSearchFile(mSearchHandle, result, 1024);
                    if (ret == 0) {
                        // Finds the terminating zero byte; with none, i reaches 1024 and the whole
                        // buffer is used.
                        int i = 0;
                        for (i = 0; i < result.length; i++) {
                            if (result[i] == '\0') {
                                break;
                            }
                        }

                        byte[] temp = new byte[i];
                        System.arraycopy(result, 0, temp, 0, i);

                        // The record is decoded with the platform default charset.
                        String fileInfo = new String(temp);
                        // Expected order: name;year;month;day;begin;end;one skipped
                        // field;channel;length;file type;location;server id, 12 fields in all;
                        // fewer fields or a non-numeric number field throws out of run, uncaught
                        // here.
                        String[] info = fileInfo.split(";");
                        Log.d(TAG, "run: fileInfo = " + fileInfo);
                        RecordFile search = new RecordFile();
                        for (int j = 0; j < result.length; j++) {
                            Log.d(TAG, "run: result = " + result[j]);
                        }

                        // The raw bytes and their length i are kept so the click handler can hand
                        // them to playback unchanged.
                        search.setOriginalFileInfo(result, i);
                        search.setFileInfo(fileInfo);
                        int index = 0;
                        // Each record is tagged with the identifier in use when it arrived, which
                        // changes after a retry.
                        search.setDevIdno(setDevIdno);
                        search.setName(info[index++]);
                        search.setYear(Integer.parseInt(info[index++]));
                        search.setMonth(Integer.parseInt(info[index++]));
                        search.setDay(Integer.parseInt(info[index++]));

                        search.setBeginTime(Integer.parseInt(info[index++]));
                        search.setEndTime(Integer.parseInt(info[index++]));
                        // 跳過此欄位
                        index++;

                        Log.d(TAG, "run: chn = " + Integer.parseInt(info[index]));
                        search.setChn(Integer.parseInt(info[index++]));
                        search.setFileLength(Integer.parseInt(info[index++]));
                        search.setFileType(Integer.parseInt(info[index++]));
                        search.setLocation(Integer.parseInt(info[index++]));
                        search.setSvrId(Integer.parseInt(info[index++]));

                        search.setIsPlaying(false);

                        mFileList.add(search);
                    } else if (ret == 99) {
                        // Marks the search as over so the bottom of run does not post another
                        // poll.
                        isFinished = true;
                        // With no records, the search retries once with the other identifier.
                        // setData still runs afterward, with the list searchOne has already cleared.
                        if (mFileList.size() == 0 && mSearchCount == 0) {
                            stopSearch();
                            Toast.makeText(getApplicationContext(), "查無資料", Toast.LENGTH_SHORT).show();
                            Log.e("", " no search data again one");
                            searchOne();
                        } else {
                            stopSearch();
                        }
                        setData(mFileList);

                        break;
                    } else if (ret == 100) {
                        // Code 100 also ends the search but skips setData, so the records gathered
                        // so far are not shown.
                        isFinished = true;
                        stopSearch();
                        Toast.makeText(getApplicationContext(), "Search Finished", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        // Any other code means nothing is ready yet; the pass ends and is retried
                        // below.
                        break;
                    }
                }
            }

            if (!isFinished) {
                // Repolls every 50 ms until code 99 or 100 sets isFinished.
                mHandler.postDelayed(mSearchRunnable, 50);
            }

            // Runs after every pass, so the loading overlay goes away after the first poll even
            // while the search is still running.
            stopLoading();
        }
    }


    /**
     * Binds each RecordFile to a row and starts PlayBackActivity for the tapped one.
     */
    class MyAdapter extends RecyclerView.Adapter {
        private List<RecordFile> list;

        public MyAdapter(List<RecordFile> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row gets explicit layout params next: full width,
            // height wrapped to content.
            View view = LayoutInflater.from(PlayBackSelectTimeActivity.this).inflate(R.layout.cell_play_back_select_time, null);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
            MyRecyclerViewHolder myRecyclerViewHolder = new MyRecyclerViewHolder(view);
            return myRecyclerViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MyRecyclerViewHolder viewHolder = (MyRecyclerViewHolder) holder;
            final RecordFile info = list.get(position);
            // Every row shows the activity's current identifier, not the per-record one set in
            // SearchRunnable.
            viewHolder.tvIMEI.setText(setDevIdno);
            viewHolder.tvTime.setText(info.getFileTime());

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.putExtra("DevIDNO", setDevIdno);
                    // Reads from mFileList by position; it is the same list object that setData
                    // gave the adapter.
                    intent.putExtra("File", mFileList.get(position).getOriginalFile());
                    intent.putExtra("Length", mFileList.get(position).getOriginalLen());
                    // PlayBackActivity receives the identifier, the raw record bytes, their length
                    // and the channel.
                    intent.putExtra("setChn", setChn);
                    intent.setClass(PlayBackSelectTimeActivity.this, PlayBackActivity.class);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class MyRecyclerViewHolder extends RecyclerView.ViewHolder {

            TextView tvIMEI, tvTime;

            public MyRecyclerViewHolder(View itemView) {
                super(itemView);

                tvIMEI = itemView.findViewById(R.id.tvIMEI);
                tvTime = itemView.findViewById(R.id.tvTime);
            }
        }
    }

    /**
     * Posted to the UI thread so it may be called from any thread; onCreate calls it after the
     * first poll is scheduled.
     */
    private void startLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutLoadingBg.setVisibility(View.VISIBLE);
                tvSearching.setVisibility(View.VISIBLE);
            }
        });
    }

    private void stopLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutLoadingBg.setVisibility(View.GONE);
                tvSearching.setVisibility(View.GONE);
            }
        });
    }

}
