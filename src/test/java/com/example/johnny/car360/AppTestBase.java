package com.example.johnny.car360;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import fleetserver.FleetServer;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the fleet-server stand-in as the app's HTTP proxy and clears the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected FleetServer server;

    @Before
    public void startServer() throws Exception {
        server = FleetServer.start();
        server.useAsProxy();
    }

    @After
    public void stopServer() throws Exception {
        if (src_carlist.sTimer != null) src_carlist.sTimer.cancel();
        src_carlist.OneOpen = 0;
        src_carlist.reciprocalSecond = 0;
        src_carlist.carInfoList.clear();
        server.close();
    }

    /** Stores the account the launcher logs in with, as src_Setting does. */
    protected static void storeAccount(String user, String pwd) {
        RuntimeEnvironment.getApplication().getSharedPreferences("car360_Login", Context.MODE_PRIVATE).edit()
                .putString("Car360_User", user).putString("Car360_Pwd", pwd).putString("Car360_Team", user).commit();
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
}
