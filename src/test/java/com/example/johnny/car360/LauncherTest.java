package com.example.johnny.car360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LauncherTest extends AppTestBase {
    @Test
    public void launcherLogsInAndListsTheCars() {
        storeAccount("demo", "1234");
        ActivityController<src_carlist> controller = Robolectric.buildActivity(src_carlist.class).setup();
        src_carlist activity = controller.get();
        assertNotNull(activity.findViewById(R.id.listView1));
        waitUntil("the car list", () -> ((ListView) activity.findViewById(R.id.listView1)).getCount() > 0);
        assertEquals("行駛:1", ((TextView) activity.findViewById(R.id.textView_C1)).getText().toString());
    }
}
