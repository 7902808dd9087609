/*
 * Tests the daily status screen CarStatusActivity and CarStatusDetailActivity. The daily screen
 * shows a page of cars for a date, each with times, totals and a drawn schedule bar. The tests
 * move the date, page through the cars, pick one car and pick all again. They also cover an
 * account with no cars, a refused login, a failing log request and a log that is empty. The detail
 * screen is opened from the intent the list's arrow starts, and it is checked for the same row
 * text, the total mileage and its log entries. A system property set before each test and cleared
 * after it makes the page spinner report its selection after layout.
 */
package com.example.johnny.car360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import com.example.johnny.car360.activity.CarStatusActivity;
import com.example.johnny.car360.activity.src_Setting;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Daily status (tab item4) and its detail screen. */
public class CarStatusTest extends AppTestBase {
    @Before
    public void realSpinnerSelection() {
        // As on a device: the page spinner tells its listener after layout, with the selected view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void resetSpinnerSelection() {
        // Cleared so that other test classes keep Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void dailyStatusListsAPageOfCarsForTheDateOrOneCar() {
        Calendar day = Calendar.getInstance();
        // The first page holds 4 cars. Row text reads plate, start, end, use time, drive, idle,
        // speeding and stalled times.
        CarStatusActivity a = openTab("demo", "1234", R.id.item4, CarStatusActivity.class);
        RecyclerView rows = (RecyclerView) a.findViewById(R.id.recyclerView);
        waitForRows(a, 4, "ABC-1001");
        assertEquals("ABC-1001 00:00:00 23:45:00 23時45分 5時5分 0時35分 0時15分 12時0分", texts(rows.getChildAt(0)));
        // Rebinding every row must still leave exactly one ScheduleView in each bar, not add a
        // second one.
        rows.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup bar = (ViewGroup) rows.getChildAt(i).findViewById(R.id.layoutSchedule);
            assertEquals(1, bar.getChildCount());
            assertTrue(bar.getChildAt(0) instanceof ScheduleView);
        }
        View bar = ((ViewGroup) rows.getChildAt(0).findViewById(R.id.layoutSchedule)).getChildAt(0);
        // The bar is drawn into a bitmap so colours can be read at given minutes of the day.
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        assertEquals(Color.GREEN, colourAt(drawn, 600)); // 行駛 09:40-11:00
        assertEquals(Color.BLACK, colourAt(drawn, 510)); // 停車 07:40-09:30

        a.findViewById(R.id.tvDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(day.get(Calendar.MONTH), picker.getDatePicker().getMonth());
        assertEquals(day.get(Calendar.DATE), picker.getDatePicker().getDayOfMonth());
        // The picker opens at today's date. Moving back a day and confirming changes the date text
        // to the yyyy/M/d form.
        day.add(Calendar.DATE, -1);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new SimpleDateFormat("yyyy/M/d").format(day.getTime()), text(a, R.id.tvDate));
        String logDay = new SimpleDateFormat("yyyy/MM/dd 00:00:00").format(day.getTime());
        // The arrow is tapped again until the reply for the new day has arrived. Taps made earlier
        // start the detail with the old day's data, so the check looks for that day's midnight.
        waitUntil("the day's log", () -> {
            rows.getChildAt(0).findViewById(R.id.ivNext).performClick();
            Intent detail = shadowOf(a).getNextStartedActivity();
            return detail != null && detail.getStringExtra("data").contains(logDay);
        });

        // Two pages in all. The screen's own ivNext shows page 2, with 2 cars from ABC-1005, where
        // row 1 is 100000006.
        assertEquals(2, ((Spinner) a.findViewById(R.id.spPage)).getCount());
        a.findViewById(R.id.ivNext).performClick();
        waitForRows(a, 2, "ABC-1005");
        assertEquals("100000006", text(row(rows, 1), R.id.tvIMEI));

        // Choosing one car through the search shows only that car and hides the page spinner.
        // Select all brings the paging back.
        a.findViewById(R.id.tvCar).performClick();
        pickFoundCar("1003");
        assertEquals("ABC-1003", text(a, R.id.tvCar));
        waitForRows(a, 1, "ABC-1003");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.spPage).getVisibility());

        a.findViewById(R.id.tvCar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectAll).performClick();
        waitForRows(a, 2, "ABC-1005");
        assertEquals(View.VISIBLE, a.findViewById(R.id.spPage).getVisibility());
    }

    @Test
    public void noCarsShowNoDataAndARefusedLoginOpensSettings() {
        // The login is set directly on src_carlist's statics. The account "north" has no cars, so
        // no data is shown and nothing is started.
        src_carlist.login_user = "north";
        src_carlist.login_pwd = "n0rth";
        src_carlist.login_team = "northteam";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarStatusActivity.class);
        CarStatusActivity a = open(CarStatusActivity.class, intent);
        waitUntil("no data", () -> a.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(a).getNextStartedActivity());

        // The same account with a wrong password is refused, which opens Settings with a toast.
        src_carlist.login_pwd = "wrong";
        CarStatusActivity refused = open(CarStatusActivity.class, intent);
        assertEquals(src_Setting.class.getName(), nextScreen(refused).getComponent().getClassName());
        assertEquals("登入失敗", toast());

        CarStatusActivity failing = openTab("demo", "1234", R.id.item4, CarStatusActivity.class);
        waitForRows(failing, 4, "ABC-1001");
        // Once the log path fails, confirming the date reloads without data. The progress bar goes
        // away and the list is hidden.
        server.fail("/api/car360_repostlog/");
        failing.findViewById(R.id.tvDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("no data", () -> failing.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE
                && failing.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.INVISIBLE, failing.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void detailShowsTheCarsLogAndAnEmptyLogSaysNoData() {
        CarStatusActivity a = openTab("demo", "1234", R.id.item4, CarStatusActivity.class);
        RecyclerView rows = (RecyclerView) a.findViewById(R.id.recyclerView);
        waitForRows(a, 4, "ABC-1001");
        rows.getChildAt(0).findViewById(R.id.ivNext).performClick();
        // The detail is opened with the intent that the first row's arrow started.
        CarStatusDetailActivity d = open(CarStatusDetailActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("ABC-1001 00:00:00 23:45:00 23時45分 5時5分 0時35分 0時15分 12時0分", texts(d.getWindow().getDecorView()));
        assertEquals("23.0km", text(d, R.id.tvTotalMile));
        assertTrue(((ViewGroup) d.findViewById(R.id.layoutSchedule)).getChildAt(0) instanceof ScheduleView);
        RecyclerView log = (RecyclerView) d.findViewById(R.id.recyclerView);
        // The first car's log holds 14 entries. Entry 2 is a 55-minute drive from 06:15 to 07:10
        // over 2.8 km.
        assertEquals(14, log.getAdapter().getItemCount());
        View entry = row(log, 2);
        assertEquals("行駛 55 分 0 秒|06:15:00 ~ 07:10:00|台北市中正區忠孝東路一段12號|2.8 km", text(entry, R.id.tvStatus) + "|"
                + text(entry, R.id.tvTime) + "|" + text(entry, R.id.tvAddress) + "|" + text(entry, R.id.tvDistance));

        // The "south" account's car has an empty log, so its times show --:--:-- and every total
        // is 0時0分.
        CarStatusActivity empty = openTab("south", "s0uth", R.id.item4, CarStatusActivity.class);
        waitForRows(empty, 1, "STH-3001");
        View row = ((RecyclerView) empty.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals("STH-3001 --:--:-- --:--:-- 0時0分 0時0分 0時0分 0時0分 0時0分", texts(row));
        while (shadowOf(empty).getNextStartedActivity() != null) ;
        row.findViewById(R.id.ivNext).performClick();
        assertEquals("無資料", toast());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    /**
     * Waits until an adapter is set, holds count rows, shows first in row 0 and the progress bar
     * is gone. All four are needed so that a stale page is never read.
     */
    private static void waitForRows(Activity a, int count, String first) {
        RecyclerView rows = (RecyclerView) a.findViewById(R.id.recyclerView);
        waitUntil(first, () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count && text(rows.getChildAt(0), R.id.tvIMEI).equals(first)
                && a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /**
     * Maps a minute of the day to an x position across the bar's width. For example, minute 600
     * (10:00) on a 1440-pixel bar is x = 600, and the y position is the bar's middle.
     */
    private static int colourAt(Bitmap bar, int minuteOfDay) {
        return bar.getPixel(bar.getWidth() * minuteOfDay / 1440, bar.getHeight() / 2);
    }

    private static String texts(View row) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.tvIMEI, R.id.tvStartTime, R.id.tvEndTime, R.id.tvUseCarTime, R.id.tvDriveTime,
                R.id.tvIdle, R.id.tvSpeeding, R.id.tvStalled}) {
            s.append(s.length() == 0 ? "" : " ").append(text(row, id));
        }
        return s.toString();
    }
}
