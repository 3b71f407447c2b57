/*
 * Static helpers shared by the test classes. login writes a member's "loginUser" preferences from
 * BackendServer's "member" table. click spaces clicks out so xUtils' click guard lets each one
 * through. waitFor polls a condition while running the main looper and fails after 10 s. lastClick
 * is static, so click spacing carries across tests in the same JVM.
 */
package com.talvanex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

import java.util.function.BooleanSupplier;

/** Test helper: idles the paused main looper until a condition holds (server answers arrive there). */
public final class TestSupport {
    private TestSupport() {
    }

    /** Stores a member as logged in, as LoginActivity does after a successful login. */
    public static void login(int memberId) {
        // If no row has that member_id, nothing is written. If several match, the last one wins.
        for (Object o : BackendServer.start().table("member")) {
            JSONObject m = (JSONObject) o;
            if (m.getIntValue("member_id") == memberId) {
                RuntimeEnvironment.getApplication().getSharedPreferences("loginUser", Context.MODE_PRIVATE).edit()
                        .putString("member_mobile", m.getString("member_mobile"))
                        .putString("member_id", String.valueOf(memberId))
                        .putString("key", m.getString("key")).commit();
            }
        }
    }

    /**
     * This holds the wall-clock time of the previous click. It starts at 0, so the first click
     * never waits.
     */
    private static long lastClick;

    /**
     * Clicks a view. xUtils drops an @Event click that comes within 300 ms of the last one on any view, so a click
     * waits until that much time has passed since the previous one.
     */
    public static void click(View view) {
        // 350 ms leaves 50 ms over xUtils' 300 ms window. A click 100 ms after the last one sleeps
        // 250 ms.
        long wait = lastClick + 350 - System.currentTimeMillis();
        if (wait > 0) {
            sleep(wait);
        }
        view.performClick();
        lastClick = System.currentTimeMillis();
    }

    public static void waitFor(BooleanSupplier condition) {
        // The limit is 10 s of wall-clock time, not Robolectric's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs whatever background work has posted to the main looper. The 10 ms sleep
            // gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes an AssertionError, so the test fails instead of going on early.
            throw new AssertionError(e);
        }
    }
}
