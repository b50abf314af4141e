package com.zaldenex.app.assoc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/** What the app's tests share: the replacement server in-process, and waiting for a reply. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void startServer() throws IOException {
        ReplacementServer.start();
    }

    /** Idles the main looper, where the workers post their replies, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
