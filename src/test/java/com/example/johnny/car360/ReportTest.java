/*
 * Drives the report picker through its car dialog, type dialog, start and end time pickers and
 * search button, then checks the screen it starts and that screen's rows. The tests cover the
 * checks that refuse a search, an empty result, the per-type row formats, the track map extras,
 * the ETC detail with its failure path, and the stand-alone ETC list. The chooseCar, chooseType,
 * pickTime and searchButton helpers must be called on the same picker, since each search uses the
 * choices still standing from earlier steps.
 */
package com.example.johnny.car360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import com.example.johnny.car360.activity.ETCActivity;
import com.example.johnny.car360.activity.ETCDetailActivity;
import com.example.johnny.car360.activity.ReportActivity;
import com.example.johnny.car360.activity.ReportTypeSelectActivity;
import com.example.johnny.car360.activity.src_MapsActivity_TrackBack;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Reports (tab item6) and the ETC screens. */
public class ReportTest extends AppTestBase {
    /**
     * The date 86400000 ms (24 hours) before now, in the same yyyy-MM-dd form the report rows
     * show.
     */
    private final String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));

    @Test
    public void reportListsTheServersRowsAndMapsOne() {
        ReportTypeSelectActivity a = openTab("demo", "1234", R.id.item6, ReportTypeSelectActivity.class);
        chooseCar(a, "1003");
        // Type index 1 is the speeding report, as the title check below shows.
        chooseType(a, 1);
        pickTime(a, R.id.startTimeBtn, YESTERDAY, 4, 0);
        pickTime(a, R.id.endTimeBtn, YESTERDAY, 12, 0);
        ReportActivity report = search(a, ReportActivity.class);
        assertEquals("超速報表|車牌 : ABC-1003   筆數 : 3", text(report, R.id.titleTv) + "|" + text(report, R.id.subTitleTv));
        View first = row((RecyclerView) report.findViewById(R.id.recyclerView), 0);
        assertEquals("超速  " + yesterday + " 05:40:00  112 km/h|國道1號南下55公里", rowText(first));

        // Registers a map app that accepts geo: VIEW intents, so the row's map button has an
        // activity to resolve its intent against.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(report.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(report.getPackageManager()).addIntentFilterForActivity(maps, geo);
        first.findViewById(R.id.mapImageBtn).performClick();
        // The URI gives latitude,longitude to four decimals twice, the second with a label of
        // plate, alarm and time.
        assertEquals("geo:24.9550,121.3000?q=24.9550,121.3000(ABC-1003 超速 " + yesterday + " 05:40:00)",
                next(report).getData().toString());
    }

    @Test
    public void reportChecksItsChoicesAndSaysWhenThereAreNoRows() {
        ReportTypeSelectActivity a = openTab("demo", "1234", R.id.item6, ReportTypeSelectActivity.class);
        // With no type and no car, both missing-choice messages appear joined by a newline.
        searchButton(a).performClick();
        assertEquals("尚未選擇報表\n尚未選擇車輛", toast());
        chooseType(a, 0);
        searchButton(a).performClick();
        assertEquals("尚未選擇車輛", toast());
        chooseCar(a, "1003");
        // Start 12:00 after end 04:00 on the same day must be refused.
        pickTime(a, R.id.startTimeBtn, YESTERDAY, 12, 0);
        pickTime(a, R.id.endTimeBtn, YESTERDAY, 4, 0);
        searchButton(a).performClick();
        assertEquals("結束時間需大於起始時間", toast());
        // End at today 12:01 against a start of yesterday 12:00 is 24 h 1 min apart, one minute
        // over the limit.
        pickTime(a, R.id.endTimeBtn, TODAY, 12, 1);
        searchButton(a).performClick();
        assertEquals("查詢間隔不得大於二十四小時", toast());

        chooseType(a, 7);
        pickTime(a, R.id.startTimeBtn, YESTERDAY, 4, 0);
        pickTime(a, R.id.endTimeBtn, YESTERDAY, 12, 0);
        searchButton(a).performClick();
        // Type 7 over 04:00–12:00 finds no rows; the toast comes after a server reply, hence the
        // wait.
        waitUntil("no rows", () -> "查無資料".equals(toast()));
    }

    @Test
    public void eachReportTypeShowsItsRows() {
        ReportTypeSelectActivity a = openTab("demo", "1234", R.id.item6, ReportTypeSelectActivity.class);
        chooseCar(a, "1003");
        chooseType(a, 2);
        pickTime(a, R.id.startTimeBtn, YESTERDAY, 4, 0);
        pickTime(a, R.id.endTimeBtn, YESTERDAY, 12, 0);
        RecyclerView rows = (RecyclerView) search(a, ReportActivity.class).findViewById(R.id.recyclerView);
        assertEquals("怠速 " + yesterday + " 05:00:00  0時10分0秒|新北市板橋區中山路一段161號", rowText(row(rows, 0)));

        chooseType(a, 4);
        // Only the start moves, to 00:00; the end stays at the 12:00 picked earlier.
        pickTime(a, R.id.startTimeBtn, YESTERDAY, 0, 0);
        ReportActivity mileage = search(a, ReportActivity.class);
        rows = (RecyclerView) mileage.findViewById(R.id.recyclerView);
        assertEquals("里程報表", text(mileage, R.id.titleTv));
        assertEquals("里程  " + yesterday + "  109.8 km|總里程 : 109.8 km", rowText(row(rows, 0)));
        // The second row's total, 219.6, is twice 109.8, so totals add up row by row; that row has
        // no map button.
        assertEquals("總里程 : 219.6 km", text(row(rows, 1), R.id.addressTv));
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.mapImageBtn).getVisibility());

        // The lost-contact rows below come from car 100000006, not the car used so far.
        chooseCar(a, "100000006");
        chooseType(a, 7);
        pickTime(a, R.id.startTimeBtn, YESTERDAY, 1, 0);
        pickTime(a, R.id.endTimeBtn, YESTERDAY, 9, 0);
        ReportActivity lost = search(a, ReportActivity.class);
        assertEquals("失聯報表", text(lost, R.id.titleTv));
        assertEquals("失聯  " + yesterday + " 02:00:00|台北市萬華區西園路一段200號",
                rowText(row((RecyclerView) lost.findViewById(R.id.recyclerView), 0)));
    }

    @Test
    public void trackAndEtcOpenTheirScreensWithTheCarsPoints() {
        ReportTypeSelectActivity a = openTab("demo", "1234", R.id.item6, ReportTypeSelectActivity.class);
        chooseCar(a, "1003");
        chooseType(a, 5);
        pickTime(a, R.id.startTimeBtn, YESTERDAY, 5, 0);
        pickTime(a, R.id.endTimeBtn, YESTERDAY, 7, 0);
        // The track screen is checked through its intent extras before it is built with open.
        Intent track = pressSearch(a, src_MapsActivity_TrackBack.class);
        assertEquals("ABC-1003", track.getStringExtra("NameA"));
        assertEquals("[25.0120, 24.9930, 24.9550, 24.8900, 24.8300]", track.getStringArrayListExtra("latA").toString());
        // The track times use slashes, so the expected date swaps the dashes in yesterday.
        assertEquals(yesterday.replace('-', '/') + " 05:00:00", track.getStringArrayListExtra("timeA").get(0));
        open(src_MapsActivity_TrackBack.class, track);

        chooseType(a, 6);
        ETCDetailActivity etc = search(a, ETCDetailActivity.class);
        assertEquals("ABC-1003|筆數:9", text(etc, R.id.tvTitle) + "|" + text(etc, R.id.tvCount));
        RecyclerView rows = (RecyclerView) etc.findViewById(R.id.recyclerView);
        // Row 0 is the fare summary: 170.1 − 30.0 − 0.0 = 140.1, shown as 140.
        assertEquals("大型車 170.1 -30.0 -0.0 140", fares(row(rows, 0)));
        View first = row(rows, 1);
        assertEquals("林口 ~ 桃園 南下|行駛里程:10.7km  通行費:16.05 元", text(first, R.id.textView1) + "|" + text(first, R.id.textView3));

        // Makes the ETC request fail, so the search must end in an error toast, a hidden loading
        // screen and no screen started.
        server.fail("/api/etcData");
        searchButton(a).performClick();
        waitUntil("the error", () -> "網路錯誤".equals(toast()));
        assertEquals(View.GONE, a.findViewById(R.id.layoutLoadingBg).getVisibility());
        assertNull(next(a));
    }

    @Test
    public void etcListOpensOneBeansDetail() {
        ETCActivity list = open(ETCActivity.class, new Intent(RuntimeEnvironment.getApplication(), ETCActivity.class));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        assertEquals("全部車輛", text(list, R.id.tvTitle));
        assertEquals(4, rows.getAdapter().getItemCount());
        View first = row(rows, 0);
        // 472.05 − 30.0 − 43.01 = 399.04, shown as 399.
        assertEquals("大型車 472.05 -30.0 -43.01 399", fares(first));
        first.findViewById(R.id.tvDetail).performClick();
        ETCDetailActivity detail = open(ETCDetailActivity.class, next(list));
        assertEquals("1111|筆數:9", text(detail, R.id.tvTitle) + "|" + text(detail, R.id.tvCount));
        // Ten adapter items for nine trips: the summary row sits before the trips, as in the
        // detail checked above.
        assertEquals(10, ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    private static String rowText(View row) {
        return text(row, R.id.stateTimeTv) + "|" + text(row, R.id.addressTv);
    }

    private static String fares(View cell) {
        return text(cell, R.id.tvCarType) + " " + text(cell, R.id.tvPrice) + " " + text(cell, R.id.tvOfferDiscount) + " "
                + text(cell, R.id.tvLongDistanceDiscount) + " " + text(cell, R.id.tvTotal);
    }

    private static View searchButton(Activity a) {
        // The search button has no id used here, so it is taken as child 4 of the end-time
        // button's parent; a change in that layout's order breaks every test.
        return ((ViewGroup) a.findViewById(R.id.endTimeBtn).getParent()).getChildAt(4);
    }

    /** Presses 查詢 and builds the screen it opens. */
    private <T extends Activity> T search(ReportTypeSelectActivity a, Class<T> screen) {
        return open(screen, pressSearch(a, screen));
    }

    /** Presses 查詢 and gives the screen it starts, which must be the given one. */
    private static Intent pressSearch(ReportTypeSelectActivity a, Class<?> screen) {
        searchButton(a).performClick();
        // Fails with an assertion if the click started a different screen than the caller expects.
        Intent started = nextScreen(a);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Opens the car dialog and picks the car whose search text is given.
     */
    private static void chooseCar(Activity a, String search) {
        a.findViewById(R.id.carNameBtn).performClick();
        pickFoundCar(search);
    }

    /**
     * Picks the report type at the given position in the type dialog.
     */
    private static void chooseType(Activity a, int which) {
        a.findViewById(R.id.selectTypeBtn).performClick();
        pick(dialog(), which);
    }
}
