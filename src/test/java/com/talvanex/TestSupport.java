package com.talvanex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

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

    /** Lets xUtils' quick-click guard (300 ms since the last @Event click on any view) pass before the next click. */
    public static void pause() {
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
