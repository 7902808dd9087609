/*
 * Runs MyService against the test server, from its start by the car list through sign-up, pushed
 * updates and alarm notifications, to a second sign-up after the server closes its sockets. The
 * service comes from the start intent the list sent, and its worker thread is read out by
 * reflection so that stopService can interrupt it after each test. The update helper builds the
 * JSON messages the server pushes, and the notification helper finds a posted notification by its
 * exact text.
 */
package com.example.johnny.car360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyServiceTest extends AppTestBase {
    /**
     * Holds the thread taken from the service, so the thread does not outlive the test; stays null
     * if the test fails before reading it.
     */
    private Thread loop;

    @After
    public void stopService() {
        if (loop != null) loop.interrupt();
    }

    @Test
    public void serviceSignsUpOnceOverASlowHandshakeAppliesPushesPostsAlarmsAndSignsUpAgainAfterACleanClose() throws Exception {
        storeAccount("demo", "1234");
        src_carlist list = launchList(null);
        // Slows the server so the handshake is still under way after the service starts, which is
        // the case the single sign-up must survive.
        server.delay(2500);
        // The list, not the test, starts the service, so the test builds the service from the
        // intent the list actually sent.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), start.getComponent().getClassName());
        MyService service = Robolectric.buildService(MyService.class, start).create().startCommand(0, 1).get();
        // Reads the private field by reflection and casts it to Thread, since the service offers
        // no other handle on it.
        Field th = MyService.class.getDeclaredField("th");
        th.setAccessible(true);
        loop = (Thread) th.get(service);
        // The sign-up carries all six IMEIs of the stored account, comma-joined, in one string.
        waitUntil("the sign-up", () -> server.signUps().contains("100000001,100000002,100000003,100000004,100000005,100000006"));
        Thread.sleep(2500); // a second socket, opened while the first handshake was under way, would sign up by now

        // The expected 1 ties this check to a single sign-up: it is checked only after the pause
        // above.
        assertEquals(1, server.push(update("100000002", "33", "")));
        waitUntil("the pushed speed", () -> text(row(list, 1), R.id.textView2).startsWith("車速:33 "));
        server.push(update("100000001", "NotChange", "超速"));
        waitUntil("the alarm", () -> notification("ABC-1001 超速") != null);
        assertEquals("超速", notification("ABC-1001 超速").extras.getString(Notification.EXTRA_TITLE));
        // With speeding alerts off, the speeding push for 100000003 below must post nothing.
        prefs().edit().putBoolean("speedingAlert", false).commit();
        server.push(update("100000003", "NotChange", "超速"));
        server.push(update("100000004", "NotChange", "車輛熄火")); // locked: an engine-off alarm shows nothing
        server.push(update("100000002", "NotChange", "怠速"));
        // The idle alarm is pushed after the two silent ones, so by the time it appears those have
        // been handled and the null checks mean something.
        waitUntil("the idle alarm", () -> notification("ABC-1002 怠速") != null);
        assertNull(notification("ABC-1003 超速"));
        assertNull(notification("ABC-1004 違法啟動"));
        // The locked car reporting "啟動" must produce a "違法啟動" notification, not a plain start.
        server.push(update("100000004", "NotChange", "啟動"));
        waitUntil("the illegal start", () -> notification("ABC-1004 違法啟動") != null);
        // A bare "IMEI,alarm" line rather than JSON, a second message form the service must
        // accept.
        server.push("100000004,防盜");
        waitUntil("the anti-theft alarm", () -> notification("ABC-1004 防盜") != null);

        // Only a sign-up after the close makes the list non-empty again, proving the service
        // reconnected.
        server.closeWebSockets();
        waitUntil("the sign-up after a close", () -> !server.signUps().isEmpty());
    }

    /**
     * Sets every other field to "NotChange" so the push alters only speed and alarm; passing
     * "NotChange" as speed leaves the shown speed as it was.
     */
    private static String update(String imei, String speed, String alarm) {
        JsonObject update = new JsonObject();
        for (String key : "Driver Address Long Lat ACC Direct ExternalV UploadTime Signal Temper Temper1 Temper2 Temper3 Temper4 Cond".split(" ")) {
            update.addProperty(key, "NotChange");
        }
        update.addProperty("IMEI", imei);
        update.addProperty("Time", "2026/12/18 08:00:00");
        update.addProperty("Speed", speed);
        update.addProperty("Alarm", alarm);
        return update.toString();
    }

    /**
     * Returns the first notification whose text equals the given string, or null; String.valueOf
     * turns a missing text into "null" instead of throwing.
     */
    private static Notification notification(String text) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }
}
