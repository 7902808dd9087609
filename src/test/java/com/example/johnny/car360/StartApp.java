package com.example.johnny.car360;

import android.content.Intent;
import android.widget.TextView;
import com.example.johnny.car360.activity.src_Setting;
import org.junit.Test;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): launches the app against the fleet-server
 * stand-in as a new user would, logs in through Settings and prints what the car list shows.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() {
        src_carlist launcher = open(src_carlist.class, null);
        Intent next = nextScreen(launcher);
        System.out.println("Stored account refused: " + toast() + ", opened " + next.getComponent().getShortClassName());

        src_Setting setting = open(src_Setting.class, next);
        ((TextView) setting.findViewById(R.id.editText_user)).setText("demo");
        ((TextView) setting.findViewById(R.id.editText_pwd)).setText("1234");
        ((TextView) setting.findViewById(R.id.editText_team)).setText("");
        setting.findViewById(R.id.button_login).performClick();

        src_carlist list = launchList(nextScreen(setting));
        System.out.println("Logged in as demo. Car list " + text(list, R.id.textView1));
        for (int id : new int[]{R.id.textView_C1, R.id.textView_C2, R.id.textView_C3, R.id.textView_C4,
                R.id.textView_C5, R.id.textView_C6}) {
            System.out.print(text(list, id) + "  ");
        }
        System.out.println();
        for (int i = 0; i < listView(list).getCount(); i++) {
            System.out.println("- " + text(row(list, i), R.id.textView1) + " | " + text(row(list, i), R.id.textView2) + " | "
                    + text(row(list, i), R.id.textView3));
        }
    }
}
