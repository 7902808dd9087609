/*
 * Checks that the launcher src_carlist logs in with a stored account and fills its list and first
 * status count, and that a failing login request shows 網路錯誤.
 */
package com.example.johnny.car360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class LauncherTest extends AppTestBase {
    @Test
    public void launcherLogsInAndListsTheCars() {
        storeAccount("demo", "1234");
        src_carlist activity = open(src_carlist.class, null);
        assertNotNull(listView(activity));
        waitUntil("the car list", () -> listView(activity).getCount() > 0);
        assertEquals("行駛:1", text(activity, R.id.textView_C1));
    }

    @Test
    public void aFailedLoginCallSaysSo() {
        storeAccount("demo", "1234");
        // Fails requests under "/", so the login call itself fails.
        server.fail("/");
        open(src_carlist.class, null);
        waitUntil("the error", () -> "網路錯誤".equals(toast()));
    }
}
