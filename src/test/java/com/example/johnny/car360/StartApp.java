package com.example.johnny.car360;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.example.johnny.car360.activity.src_Setting;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): launches the app against the fleet-server
 * stand-in as a new user would, logs in through Settings and prints what the car list shows.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() {
        src_carlist launcher = Robolectric.buildActivity(src_carlist.class).setup().get();
        Intent[] next = new Intent[1];
        waitUntil("Settings", () -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        System.out.println("Stored account refused: " + ShadowToast.getTextOfLatestToast() + ", opened "
                + next[0].getComponent().getShortClassName());

        src_Setting setting = Robolectric.buildActivity(src_Setting.class, next[0]).setup().get();
        ((TextView) setting.findViewById(R.id.editText_user)).setText("demo");
        ((TextView) setting.findViewById(R.id.editText_pwd)).setText("1234");
        ((TextView) setting.findViewById(R.id.editText_team)).setText("");
        setting.findViewById(R.id.button_login).performClick();
        waitUntil("the car list", () -> (next[0] = shadowOf(setting).getNextStartedActivity()) != null);

        src_carlist list = Robolectric.buildActivity(src_carlist.class, next[0]).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.listView1);
        waitUntil("the cars", () -> listView.getCount() > 0);
        System.out.println("Logged in as demo. Car list " + text(list, R.id.textView1));
        for (int id : new int[]{R.id.textView_C1, R.id.textView_C2, R.id.textView_C3, R.id.textView_C4,
                R.id.textView_C5, R.id.textView_C6}) {
            System.out.print(text(list, id) + "  ");
        }
        System.out.println();
        for (int i = 0; i < listView.getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            System.out.println("- " + text(row, R.id.textView1) + " | " + text(row, R.id.textView2) + " | "
                    + text(row, R.id.textView3));
        }
    }

    private static String text(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id)
                : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
