package com.example.johnny.car360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the car list, Settings and service tests share: launch the list, read its rows, answer dialogs. */
public abstract class CarListTestBase extends AppTestBase {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** An earlier test's list adapter, told of changes when a list resumes, would lay out that test's screen. */
    @Before
    public void forgetEarlierList() {
        src_carlist.adapte1 = null;
    }

    /** Stops the countdown, lets a refresh under way land, and closes the screens so that none lays out later. */
    @After
    public void closeScreens() throws InterruptedException {
        if (src_carlist.sTimer != null) src_carlist.sTimer.cancel();
        Thread.sleep(300);
        idle();
        for (ActivityController<?> screen : opened) destroy(screen);
        opened.clear();
    }

    private static void destroy(ActivityController<?> screen) {
        if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
    }

    /** Builds a screen from the intent that starts it (the launcher's when null), as the system would. */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        for (ActivityController<?> finished : opened) {
            if (finished.get().isFinishing()) destroy(finished);
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("car360_Login", 0);
    }

    /** Starts the car list (from the launcher when intent is null) and waits for its rows. */
    protected src_carlist launchList(Intent intent) {
        src_carlist list = open(src_carlist.class, intent);
        waitUntil("the car list", () -> listView(list).getCount() > 0);
        return list;
    }

    protected static ListView listView(Activity list) {
        return (ListView) list.findViewById(R.id.listView1);
    }

    /** Row i as the list's adapter builds it now. */
    protected static View row(src_carlist list, int i) {
        return listView(list).getAdapter().getView(i, null, listView(list));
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

    /** Taps tab i of the screen's bottom navigation. */
    protected static void tab(Activity activity, int i) {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.navigationView01);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(i).performClick();
    }

    /** The next screen the app started, past permission requests. */
    protected static Intent next(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Field i of a comma row. */
    protected static String field(String row, int i) {
        return row.split(",", -1)[i];
    }
}
