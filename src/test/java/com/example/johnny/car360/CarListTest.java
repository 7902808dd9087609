/*
 * Drives the car list screen src_carlist through a user's steps under Robolectric. It covers a
 * refused login that leads to src_Setting and back, the status counts and rows, and the countdown
 * refresh. It also covers filtering by status, search and team, the row commands checked against
 * the server's car records, the row buttons that open other screens, and the exit dialog and tabs.
 * The last tests cover the APK update download and the boot broadcast. Most tests store an
 * account, open the list with launchList and then poll with waitUntil, because replies are handled
 * off the main thread. Several statics on src_carlist (fileName, adapter, reciprocalSecond,
 * updateProgressDialog) outlive a test, so they are read or reset with care.
 */
package com.example.johnny.car360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;
import com.example.johnny.car360.activity.CarStatusActivity;
import com.example.johnny.car360.activity.PlayBackSelectActivity;
import com.example.johnny.car360.activity.PreventTheftActivity;
import com.example.johnny.car360.activity.ReportTypeSelectActivity;
import com.example.johnny.car360.activity.src_MapsActivity_AllCar;
import com.example.johnny.car360.activity.src_MapsActivity_chasing;
import com.example.johnny.car360.activity.src_Setting;
import com.example.johnny.car360.activity.src_Video2;
import com.example.johnny.car360.activity.src_Video8;
import com.google.gson.Gson;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class CarListTest extends AppTestBase {
    /**
     * fileName is static on src_carlist, so it outlives a test; after each test it goes back to
     * the base name from which the update test's expected install path is built.
     */
    @After
    public void resetApkName() {
        src_carlist.fileName = "App_androidCar360";
    }

    @Test
    public void refusedAccountOpensSettingsWhereATypedLoginIsSavedAndOpensTheList() {
        // No account is stored here, so the launcher's login is refused, a toast is shown and
        // src_Setting is started.
        src_carlist launcher = open(src_carlist.class, null);
        Intent started = nextScreen(launcher);
        assertEquals("登入失敗", toast());
        assertEquals(src_Setting.class.getName(), started.getComponent().getClassName());

        src_Setting setting = open(src_Setting.class, started);
        TextView user = (TextView) setting.findViewById(R.id.editText_user);
        TextView pwd = (TextView) setting.findViewById(R.id.editText_pwd);
        TextView team = (TextView) setting.findViewById(R.id.editText_team);
        user.setText("demo");
        pwd.setText("0000");
        team.setText("");
        // The refusal toast has the same text as the one before, so the test waits for the toast
        // count to grow instead of for the text.
        int toasts = ShadowToast.shownToastCount();
        setting.findViewById(R.id.button_login).performClick();
        waitUntil("the refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("登入失敗", toast());
        // A refused login must leave LoginArr empty, so nothing is remembered.
        assertEquals("", prefs().getString("LoginArr", ""));

        // An empty team is filled with the user name before the list opens, which the team field
        // showing "demo" right after the click proves.
        pwd.setText("1234");
        team.setText("");
        setting.findViewById(R.id.button_login).performClick();
        assertEquals("demo", team.getText().toString());
        started = nextScreen(setting);
        assertEquals(src_carlist.class.getName(), started.getComponent().getClassName());
        // The login is kept both as three separate preferences and as one comma-joined LoginArr
        // value.
        assertEquals("demo 1234 demo", prefs().getString("Car360_User", "") + " " + prefs().getString("Car360_Pwd", "")
                + " " + prefs().getString("Car360_Team", ""));
        assertEquals("demo,1234,demo", prefs().getString("LoginArr", ""));
        // Opening the list from the intent that Settings produced shows that the saved login alone
        // is enough for the launcher.
        launchList(started);
    }

    @Test
    public void listShowsCountsAndOneRowPerCarAndTheCountdownRefreshesIt() {
        storeAccount("demo", "1234");
        // A 2-second countdown lets the refresh happen within one waitUntil.
        prefs().edit().putInt("reciprocalSecond", 2).commit();
        src_carlist list = launchList(null);
        assertEquals("(4/5)", text(list, R.id.textView1));
        List<String> counts = new ArrayList<>();
        for (int id : new int[]{R.id.textView_C1, R.id.textView_C2, R.id.textView_C3, R.id.textView_C4,
                R.id.textView_C5, R.id.textView_C6}) {
            counts.add(text(list, id));
        }
        // The six status labels each count one car, one label per row below.
        assertEquals("[行駛:1, 怠速:1, 超速:1, 熄火:1, 停車:1, 失聯:1]", counts.toString());
        assertEquals(6, listView(list).getCount());
        View first = row(list, 0);
        assertTrue(text(first, R.id.textView1).startsWith("ABC-1001 "));
        assertEquals("車速:52 電壓:12.6 狀態:行駛 訊號:31 司機:王小明", text(first, R.id.textView2));
        assertEquals("台北市大安區忠孝東路三段96號", text(first, R.id.textView3));
        assertTrue(text(first, R.id.textView4).endsWith(" 衛星數:9"));
        assertEquals("溫度一:4.5°C  溫度二:-18.0°C  ", text(first, R.id.textView5));
        assertEquals("司機電話:0912345678", text(first, R.id.texttel));
        // Row 5 is the car that has lost contact: its first field starts with a number instead of
        // a plate, and it has no address text, no satellite count and 無 as the phone.
        View lost = row(list, 5);
        assertTrue(text(lost, R.id.textView1).startsWith("100000006 "));
        assertEquals("車速:0 狀態:失聯", text(lost, R.id.textView2));
        assertEquals("查無地址", text(lost, R.id.textView3));
        assertFalse(text(lost, R.id.textView4).contains("衛星數"));
        assertEquals("司機電話:無", text(lost, R.id.texttel));

        // The static adapter is replaced on each refresh, so a change in its identity marks that
        // the countdown has reloaded the list.
        adpter_View shown = src_carlist.adapter;
        waitUntil("a refresh", () -> src_carlist.adapter != shown);
        // The countdown text restarts from the configured 2 and never shows more.
        assertTrue(Integer.parseInt(text(list, R.id.tvReciprocal)) <= 2);
    }

    @Test
    public void aSlowServerIsAskedForTheListOnceACountdown() {
        storeAccount("demo", "1234");
        // Replies are held for 2500 ms while the list opens, then set back to 0. Only one
        // car360_selCarList call may be counted, so a pending request must not be sent again by
        // the countdown.
        server.delay(2500);
        launchList(null);
        server.delay(0);
        assertEquals(1, server.calls("car360_selCarList"));
    }

    @Test
    public void fleetuserSeesPhoneLocations() {
        storeAccount("fleetuser", "5678");
        // With a 1-second countdown the phone locations from a later refresh arrive quickly.
        prefs().edit().putInt("reciprocalSecond", 1).commit();
        src_carlist list = launchList(null);
        // Both conditions are needed: the count reaches 2 before the phone address views are
        // filled and made visible.
        waitUntil("phone locations", () -> listView(list).getCount() == 2
                && row(list, 0).findViewById(R.id.textPhoneAd).getVisibility() == View.VISIBLE);
        assertEquals("手機定位:桃園市大園區航站南路9號(手機定位)", text(row(list, 0), R.id.textPhoneAd));
        assertEquals("手機定位:桃園市中壢區環北路400號(手機定位)", text(row(list, 1), R.id.textPhoneAd));
    }

    @Test
    public void statusLabelsSearchAndTeamsFilterTheList() {
        storeAccount("demo", "1234");
        src_carlist list = launchList(null);
        // labels and shown are parallel. Each status label shows only its one car, and textView1
        // shows all six again.
        int[] labels = {R.id.textView_C1, R.id.textView_C2, R.id.textView_C3, R.id.textView_C4, R.id.textView_C5,
                R.id.textView_C6, R.id.textView1};
        String[] shown = {"ABC-1001", "ABC-1002", "ABC-1003", "ABC-1004", "ABC-1005", "100000006",
                "ABC-1001 ABC-1002 ABC-1003 ABC-1004 ABC-1005 100000006"};
        for (int i = 0; i < labels.length; i++) {
            list.findViewById(labels[i]).performClick();
            String plates = shown[i];
            waitUntil(plates, () -> plates(list).equals(plates));
        }
        ((SearchView) list.findViewById(R.id.searchView1)).setQuery("1003", false);
        waitUntil("the search", () -> plates(list).equals("ABC-1003"));

        String[] teams = {"ABC-1001 ABC-1002", "ABC-1005 100000006", "ABC-1001 ABC-1002 ABC-1003 ABC-1004 ABC-1005 100000006"};
        // Team choices 1 and 3 each keep two cars, and choice 0 brings back every car and resets
        // the button text to 全部車輛.
        int[] choices = {1, 3, 0};
        for (int i = 0; i < teams.length; i++) {
            list.findViewById(R.id.btnCarGroup).performClick();
            pick(dialog(), choices[i]);
            String plates = teams[i];
            waitUntil(plates, () -> plates(list).equals(plates));
        }
        assertEquals("全部車輛", text(list, R.id.btnCarGroup));
    }

    /**
     * Joins the first space-separated word of each row's textView1, the plate, into one string,
     * such as "ABC-1001 ABC-1002" for two rows.
     */
    private static String plates(src_carlist list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < listView(list).getCount(); i++) {
            out.append(i == 0 ? "" : " ").append(text(row(list, i), R.id.textView1).split(" ")[0]);
        }
        return out.toString();
    }

    @Test
    public void rowEngineCommandsAndLocksReachTheServer() {
        storeAccount("demo", "1234");
        src_carlist list = launchList(null);
        // expand opens the row's button bar, txtBtn_all. The engine button reads 可發動 while the
        // server's field 15 for the car is "1".
        View first = expand(list, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.txtBtn_all).getVisibility());
        assertEquals("可發動", text(first, R.id.txtBtn4));

        first.findViewById(R.id.txtBtn4).performClick();
        AlertDialog engine = dialog();
        // Entry 1 asks for a password. A wrong one gives 密碼錯誤 and sends nothing, so the entry is
        // picked again before the right password is typed.
        pick(engine, 1);
        password("0000");
        assertEquals("密碼錯誤", toast());
        pick(engine, 1);
        password("1234");
        // The correct password sets the car's field 15 to "0" on the server, and the button text
        // flips to 不可發動. Entry 0 then sets it back to "1".
        waitUntil("AV010", () -> field(server.car("100000001"), 15).equals("0"));
        assertEquals("不可發動", text(first, R.id.txtBtn4));
        first.findViewById(R.id.txtBtn4).performClick();
        pick(dialog(), 0);
        waitUntil("AV011", () -> field(server.car("100000001"), 15).equals("1"));

        // Locking entry 0 sets the server's field 21 to "true", and the button then offers 解鎖.
        first.findViewById(R.id.txtBtn5).performClick();
        pick(dialog(), 0);
        waitUntil("the lock", () -> "ABC-1001上鎖成功".equals(toast()));
        assertEquals("解鎖", text(first, R.id.txtBtn5));
        assertEquals("true", field(server.car("100000001"), 21));

        // a car the server does not know refuses the lock and stays unlocked
        Gson gson = new Gson();
        // The Gson round trip gives a separate copy of row 1, so the original is untouched. Its
        // IMEI becomes 100000099 while the plate stays ABC-1002.
        CarInfoBean gone = gson.fromJson(gson.toJson(src_carlist.adapter.list.get(1)).replace("100000002", "100000099"),
                CarInfoBean.class);
        src_carlist.adapter.list.add(gone);
        // reloadList redraws from the static adapter's list, so the added car appears as row 6.
        src_carlist.reloadList();
        View refused = expand(list, 6);
        refused.findViewById(R.id.txtBtn5).performClick();
        pick(dialog(), 0);
        waitUntil("the refusal", () -> "ABC-1002上鎖失敗".equals(toast()));
        assertEquals("上鎖", text(refused, R.id.txtBtn5));
        // The refused lock leaves both the button text and the bean's lock value unlocked.
        assertEquals("false", gone.getLock());

        // Row 3 arrives already locked. Unlocking asks for confirmation through the positive
        // button instead of a list entry.
        View locked = expand(list, 3);
        assertEquals("解鎖", text(locked, R.id.txtBtn5));
        locked.findViewById(R.id.txtBtn5).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the unlock", () -> "ABC-1004解鎖成功".equals(toast()));
        assertEquals("上鎖", text(locked, R.id.txtBtn5));
        assertEquals("false", field(server.car("100000004"), 21));

        adpter_View before = src_carlist.adapter;
        // Setting the countdown to 0 ends it at once, so the next list comes from the server. The
        // lock labels then show the server's state: row 0 locked and row 3 unlocked.
        src_carlist.reciprocalSecond = 0;
        waitUntil("the next list", () -> src_carlist.adapter != before);
        assertEquals("解鎖", text(expand(list, 0), R.id.txtBtn5));
        assertEquals("上鎖", text(expand(list, 3), R.id.txtBtn5));
    }

    /** Types into the latest dialog's password box and confirms. */
    private static void password(String pwd) {
        AlertDialog dialog = dialog();
        firstEditText(dialog.getWindow().getDecorView()).setText(pwd);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search through the view tree for the first EditText, returning null when there
     * is none.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void rowButtonsOpenVideoChaseUnlockTimeAndMapScreens() {
        storeAccount("demo", "1234");
        src_carlist list = launchList(null);
        // Row 0's car has 8 channels and opens src_Video8, while row 1's car opens src_Video2.
        // Entry 0 of the video dialog is live video and entry 1 is playback.
        View first = expand(list, 0);
        first.findViewById(R.id.txtBtn2).performClick();
        pick(dialog(), 0);
        Intent video = next(list);
        assertEquals(src_Video8.class.getName(), video.getComponent().getClassName());
        assertEquals("100000001 8 127.0.0.1 High 6605", video.getStringExtra("setIMEI") + " " + video.getStringExtra("setChn")
                + " " + video.getStringExtra("setIP") + " " + video.getStringExtra("stream") + " " + video.getStringExtra("port"));
        first.findViewById(R.id.txtBtn2).performClick();
        pick(dialog(), 1);
        Intent playBack = next(list);
        assertEquals(PlayBackSelectActivity.class.getName(), playBack.getComponent().getClassName());
        // Playback gets the whole CarInfoBean as a Serializable inside the "data" bundle, not only
        // the IMEI.
        assertEquals("100000001", ((CarInfoBean) playBack.getBundleExtra("data").getSerializable("data")).getIMEI());
        first.findViewById(R.id.txtBtn3).performClick();
        Intent chase = next(list);
        assertEquals(src_MapsActivity_chasing.class.getName(), chase.getComponent().getClassName());
        assertEquals("100000001", chase.getStringExtra("setIMEI"));

        View second = expand(list, 1);
        second.findViewById(R.id.txtBtn2).performClick();
        pick(dialog(), 0);
        assertEquals(src_Video2.class.getName(), next(list).getComponent().getClassName());
        // Row 1 is unlocked, so entry 1 of its lock dialog opens PreventTheftActivity with type 0
        // for a single car.
        second.findViewById(R.id.txtBtn5).performClick();
        pick(dialog(), 1);
        Intent unlockTime = next(list);
        assertEquals(PreventTheftActivity.class.getName(), unlockTime.getComponent().getClassName());
        assertEquals("100000002 ABC-1002 0", unlockTime.getStringExtra("IMEI") + " " + unlockTime.getStringExtra("carNum")
                + " " + unlockTime.getIntExtra("type", -1));
        // The map button starts src_MapsActivity_OneCar and also finishes the list.
        second.findViewById(R.id.txtBtn1).performClick();
        Intent map = next(list);
        assertEquals(src_MapsActivity_OneCar.class.getName(), map.getComponent().getClassName());
        assertEquals("100000002", map.getStringExtra("setIMEI"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void backAsksBeforeExitingAndTheTabsOpenTheirScreens() {
        storeAccount("demo", "1234");
        src_carlist list = launchList(null);
        list.onBackPressed();
        AlertDialog exit = dialog();
        assertEquals("是否退出本程式", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        // The negative button only closes the exit dialog and leaves the app running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing());

        // Tab 0 is the current screen, so it starts nothing. Tabs 1 to 4 open the four screens in
        // order.
        tab(list, 0);
        assertNull(next(list));
        Class<?>[] screens = {src_MapsActivity_AllCar.class, CarStatusActivity.class, ReportTypeSelectActivity.class,
                src_Setting.class};
        for (int i = 0; i < screens.length; i++) {
            tab(list, i + 1);
            assertEquals(screens[i].getName(), next(list).getComponent().getClassName());
        }
    }

    /**
     * From SDK 29 Robolectric's Request takes only the standard folders, a rule the platform keeps for apps
     * that target 29 or later; this app targets 25, so its "/download" folder is made as the platform does.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The real Request the shadow stands behind, so the destination can be set on it directly.
         */
        @RealObject private DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // mkdirs creates the public folder first, so the download has somewhere to go.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            return request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(dir), subPath));
        }
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void newerServerVersionDownloadsTheApkAndInstallsItWhenDone() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The download is written to external storage, so the write permission is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storeAccount("demo", "1234");
        // The first launch runs at the current version, and then the screens are closed. Raising
        // the server version to 1.2 makes the second launch start the update.
        launchList(null);
        closeScreens();
        server.setVersion(1.2);
        launchList(null);
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // The progress dialog is static on src_carlist, so it can be read after the download
        // request is queued.
        waitUntil("the download", () -> shadowOf(downloads).getRequestCount() > 0
                && src_carlist.updateProgressDialog != null && src_carlist.updateProgressDialog.isShowing());
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://downloads.example/download/app.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // The completion broadcast closes the progress dialog and starts the install. The file
        // name in the install URI is fileName plus the version: App_androidCar360 + 1.2 + .apk.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertFalse(src_carlist.updateProgressDialog.isShowing());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.jade.fileprovider.android_car360/download/App_androidCar3601.2.apk",
                install.getData().toString());
    }

    @Test
    public void bootOpensTheCarList() {
        storeAccount("demo", "1234");
        Application app = RuntimeEnvironment.getApplication();
        // Starting an activity from a broadcast receiver needs FLAG_ACTIVITY_NEW_TASK, which is
        // checked below before the list is opened from that intent.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(src_carlist.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        launchList(start);
    }
}
