package com.example.johnny.car360;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;
import fleetserver.FleetServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the fleet-server stand-in as the app's HTTP proxy and clears the app's static state; what the tests
 * share: open screens as the system would, read the car list's rows, answer dialogs and pickers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Date picker indexes: 89 is today, 88 yesterday. */
    protected static final int YESTERDAY = 88, TODAY = 89;
    protected FleetServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** An earlier test's list adapter, told of changes when a list resumes, would lay out that test's screen. */
    @Before
    public void startServer() throws Exception {
        src_carlist.adapter = null;
        server = FleetServer.start();
        server.useAsProxy();
    }

    @After
    public void stopServer() throws Exception {
        closeScreens();
        src_carlist.OneOpen = 0;
        src_carlist.reciprocalSecond = 0;
        src_carlist.carInfoList.clear();
        src_carlist.login_user = src_carlist.login_pwd = src_carlist.login_team = "user";
        src_carlist.adapter = null;
        server.close();
    }

    /** Stops the countdown, lets a refresh under way land, and closes the screens so that none lays out later. */
    protected void closeScreens() throws InterruptedException {
        if (src_carlist.sTimer != null) src_carlist.sTimer.cancel();
        if (opened.isEmpty()) return;
        Thread.sleep(300);
        idle();
        for (ActivityController<?> screen : opened) destroy(screen);
        opened.clear();
    }

    private static void destroy(ActivityController<?> screen) {
        if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
    }

    /** Builds a screen from the intent that starts it (the launcher's when null), to be closed after the test. */
    protected <T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
        for (ActivityController<?> finished : opened) {
            if (finished.get().isFinishing()) destroy(finished);
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        opened.add(controller);
        return controller;
    }

    /** Builds and shows a screen from the intent that starts it (the launcher's when null), as the system would. */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        return build(screen, intent).setup().get();
    }

    /** Stores the account the launcher logs in with, as src_Setting does. */
    protected static void storeAccount(String user, String pwd) {
        prefs().edit().putString("Car360_User", user).putString("Car360_Pwd", pwd).putString("Car360_Team", user).commit();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("car360_Login", Context.MODE_PRIVATE);
    }

    /** Runs the main looper while the app's threads talk to the server, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Starts the car list (from the launcher when intent is null) and waits for its rows. */
    protected src_carlist launchList(Intent intent) {
        src_carlist list = open(src_carlist.class, intent);
        waitUntil("the car list", () -> listView(list).getCount() > 0);
        return list;
    }

    /** Logs in with the account, waits for its car list and opens a bottom tab's screen from it. */
    protected <T extends Activity> T openTab(String user, String pwd, int item, Class<T> screen) {
        storeAccount(user, pwd);
        src_carlist list = launchList(null);
        ((BottomNavigationView) list.findViewById(R.id.navigationView01)).setSelectedItemId(item);
        Intent intent = started(list, screen);
        src_carlist.sTimer.cancel(); // its list refresh (clear and refill) would race with the screen's reads
        return open(screen, intent); // closes the list, which finished itself
    }

    protected static ListView listView(Activity list) {
        return (ListView) list.findViewById(R.id.listView1);
    }

    /** Row i as the list's adapter builds it now. */
    protected static View row(src_carlist list, int i) {
        return listView(list).getAdapter().getView(i, null, listView(list));
    }

    /** The view a RecyclerView's own adapter binds for a position (also off screen). */
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Row i as the list shows it on screen, scrolled into view. */
    protected static View shownRow(src_carlist list, int i) {
        ListView view = listView(list);
        view.setSelection(i);
        idle();
        return view.getChildAt(i - view.getFirstVisiblePosition());
    }

    /** Taps row i and returns it as the list shows it then, expanded. */
    protected static View expand(src_carlist list, int i) {
        listView(list).performItemClick(shownRow(list, i), i, 0);
        return shownRow(list, i);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps item i of a dialog's list. */
    protected static void pick(AlertDialog dialog, int i) {
        dialog.getListView().performItemClick(null, i, i);
        idle();
    }

    /** Types into the latest car picker's search box and taps the one car found. */
    protected static void pickFoundCar(String search) {
        Dialog cars = ShadowDialog.getLatestDialog();
        ((SearchView) cars.findViewById(R.id.searchView)).setQuery(search, false);
        RecyclerView rows = (RecyclerView) cars.findViewById(R.id.recyclerView);
        waitUntil("the search", () -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
    }

    /** Sets a date-and-time picker (opened by the button) to the day index, hour and minute and confirms. */
    protected static void pickTime(Activity screen, int button, int day, int hour, int minute) {
        screen.findViewById(button).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((NumberPicker) time.findViewById(R.id.dateNumberPicker)).setValue(day);
        ((NumberPicker) time.findViewById(R.id.hourNumberPicker)).setValue(hour);
        ((NumberPicker) time.findViewById(R.id.minuteNumberPicker)).setValue(minute);
        time.findViewById(R.id.confirmBtn).performClick();
    }

    /** Taps tab i of the screen's bottom navigation. */
    protected static void tab(Activity activity, int i) {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.navigationView01);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(i).performClick();
    }

    /** The next screen the app started, past permission requests; null when none. */
    protected static Intent next(Activity activity) {
        Intent next;
        do next = shadowOf(activity).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    /** Waits for the next screen the app starts, past permission requests. */
    protected static Intent nextScreen(Activity activity) {
        Intent[] started = new Intent[1];
        waitUntil("a screen started by " + activity.getLocalClassName(), () -> (started[0] = next(activity)) != null);
        return started[0];
    }

    /** Waits for the next screen started of the given class (other starts, e.g. permission requests, are skipped). */
    protected static Intent started(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName(), () -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Field i of a comma row. */
    protected static String field(String row, int i) {
        return row.split(",", -1)[i];
    }

    /** A private field of an app object, e.g. a screen's map or player. */
    protected static Object privateField(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
