/*
 * Opens src_Setting and checks that each control writes its preference or calls the server, and
 * that the car list then reflects the change. The first test covers the alert switches, the
 * countdown interval, the alert temperature, the sound, and the remembered accounts in both the
 * memory dialog and the user field's drop-down. The second opens the screen with no intent and no
 * saved accounts, and the third covers lock all, unlock all and setting a driver.
 */
package com.example.johnny.car360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.Switch;
import com.example.johnny.car360.activity.src_Setting;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingTest extends AppTestBase {
    /** The list's 設定 tab. */
    private src_Setting openSettings(src_carlist list) {
        // Tab 4 of the list starts the settings screen.
        tab(list, 4);
        return open(src_Setting.class, next(list));
    }

    @Test
    public void settingsSaveAlertsIntervalTemperatureSoundAndPickARememberedAccount() {
        storeAccount("demo", "1234");
        // Remembered accounts are "user,password,team" triples separated by "|"; position 1 is the
        // north account.
        prefs().edit().putString("LoginArr", "demo,1234,demo|north,n0rth,northteam").commit();
        src_carlist list = launchList(null);
        src_Setting setting = openSettings(list);

        int[] switches = {R.id.switch1, R.id.switch2, R.id.switch3, R.id.switch4, R.id.switch5, R.id.switchSleep};
        String[] keys = {"startAlert", "stopAlert", "idleAlert", "speedingAlert", "temperatureAlert", "sleep"};
        for (int i = 0; i < switches.length; i++) {
            Switch s = (Switch) setting.findViewById(switches[i]);
            s.performClick();
            // Passes only if the switch is now off and the key is stored as false; with the
            // default true, a key that was never written fails.
            assertFalse(keys[i], s.isChecked() || prefs().getBoolean(keys[i], true));
        }
        // Turning off speeding alerts must also clear the list's static flag, not just the
        // preference.
        assertFalse(src_carlist.speedingAlert);

        SeekBar interval = (SeekBar) setting.findViewById(R.id.seekBar_Time);
        interval.setProgress(0);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly;
        // progress 0 gives 15 seconds.
        shadowOf(interval).getOnSeekBarChangeListener().onStopTrackingTouch(interval);
        assertEquals("15秒", text(setting, R.id.textView_time));
        assertEquals(15, prefs().getInt("reciprocalSecond", 0));
        // A fresh list reads the saved 15, so its countdown must lie between 1 and 15.
        src_carlist again = launchList(null);
        waitUntil("the list counting from 15", () -> Integer.parseInt(text(again, R.id.tvReciprocal)) > 0
                && Integer.parseInt(text(again, R.id.tvReciprocal)) <= 15);

        assertEquals("警報溫度改變成功", alertTemperature(setting, "85.5"));
        // After the invalid "熱" the stored value must still be 85.5.
        assertEquals("請輸入有效溫度", alertTemperature(setting, "熱"));
        assertEquals(85.5f, prefs().getFloat("alertTemperature", 0), 0);
        assertEquals("85.5°C", text(setting, R.id.tvAlertTemp));

        setting.findViewById(R.id.btnSetNoticeVoice).performClick();
        AlertDialog sound = dialog();
        // The third button saves voiceNum 2, so the positions start at 0.
        sound.findViewById(R.id.rb3).performClick();
        sound.findViewById(R.id.btnSubmit).performClick();
        assertEquals(2, prefs().getInt("voiceNum", 0));

        setting.findViewById(R.id.button_memory).performClick();
        pick(dialog(), 1);
        assertEquals("north n0rth northteam", text(setting, R.id.editText_user) + " " + text(setting, R.id.editText_pwd)
                + " " + text(setting, R.id.editText_team));

        AutoCompleteTextView user = (AutoCompleteTextView) setting.findViewById(R.id.editText_user);
        user.setText("de");
        // "de" matches only the demo user, and the adapter filters off the main thread, hence the
        // wait.
        waitUntil("the remembered users found", () -> user.getAdapter().getCount() == 1);
        user.showDropDown();
        // Lets the drop-down popup appear before its list is read.
        idle();
        ListView found = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Choosing the user from the drop-down fills in its password and team too.
        found.performItemClick(found.getChildAt(0), 0, 0);
        assertEquals("demo 1234 demo", text(setting, R.id.editText_user) + " " + text(setting, R.id.editText_pwd)
                + " " + text(setting, R.id.editText_team));
    }

    @Test
    public void settingsWithNoRememberedAccountAndNoFocusTakeTapsAndTouches() {
        // No intent and no saved account, so the memory dialog below must list nothing.
        src_Setting setting = open(src_Setting.class, null);
        setting.findViewById(R.id.userLayout).performClick();
        long now = SystemClock.uptimeMillis();
        // The touch is sent to the activity itself, not to a view.
        setting.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)); // a touch no view takes
        setting.findViewById(R.id.button_memory).performClick();
        assertEquals(0, dialog().getListView().getCount());
    }

    /**
     * Types the text into the temperature dialog, submits it and returns the toast the submit
     * shows.
     */
    private static String alertTemperature(src_Setting setting, String typed) {
        setting.findViewById(R.id.btnAlertTemp).performClick();
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edTemp)).setText(typed);
        dialog.findViewById(R.id.btnSubmit).performClick();
        return toast();
    }

    @Test
    public void settingsLockAndUnlockAllAndSetADriverTheListShows() {
        storeAccount("demo", "1234");
        src_carlist list = launchList(null);
        src_Setting setting = openSettings(list);
        setting.findViewById(R.id.lockAllBtn).performClick();
        // Lock all asks for a choice first; field 21 of the server's car record then reads "true".
        pick(dialog(), 0);
        waitUntil("lock all", () -> "上鎖成功".equals(toast()));
        assertEquals("true", field(server.car("100000001"), 21));
        // Unlock all needs no dialog choice here.
        setting.findViewById(R.id.unLockAllBtn).performClick();
        waitUntil("unlock all", () -> "解鎖成功".equals(toast()));
        assertEquals("false", field(server.car("100000004"), 21));

        setting.findViewById(R.id.btnSetDriverName).performClick();
        AlertDialog picker = dialog();
        ((SearchView) picker.findViewById(R.id.searchView)).setQuery("1002", false);
        RecyclerView cars = (RecyclerView) picker.findViewById(R.id.recyclerView);
        waitUntil("the search", () -> cars.getAdapter().getItemCount() == 1);
        // The test window gives the list no size, so it is measured and laid out at 1000×2000 to
        // create the child view clicked next.
        cars.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        cars.layout(0, 0, 1000, 2000);
        cars.getChildAt(0).performClick();
        AlertDialog driver = dialog();
        assertEquals("ABC-1002", text(driver.getWindow().getDecorView(), R.id.tvLicense));
        ((EditText) driver.findViewById(R.id.edDriver)).setText("趙六");
        driver.findViewById(R.id.btnSubmit).performClick();
        waitUntil("setDriver", () -> "司機名稱變更成功".equals(toast()));
        // Field 3 of the server's record for 100000002 holds the driver name.
        assertEquals("趙六", field(server.car("100000002"), 3));

        // Tab 0 goes back to the car list, which must show the new driver at the end of row 1.
        tab(setting, 0);
        src_carlist again = launchList(next(setting));
        assertTrue(text(row(again, 1), R.id.textView2).endsWith(" 司機:趙六"));
    }
}
