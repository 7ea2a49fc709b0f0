/*
 * Static helpers that let tests drive screens that depend on the network. Answers from Volley's
 * worker threads reach the app only when the main looper is idled, so waitUntil alternates idling
 * with short sleeps. goOffline makes the connectivity shadow report no active network.
 */
package com.fenveno.dualphotoeditor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.ServerHelper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: points the app at the stand-in server, waits for answers that reach the
 * main looper, and takes the device offline.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void pointAppAtServer() {
        ServerHelper.pointAppAtServer();
    }

    /**
     * Runs the main looper, with short sleeps for Volley's threads, until the condition holds or
     * ten seconds pass.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, 10 000 ms from the first call, and it is checked only
        // between polls.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                // fail throws AssertionError, which ends the loop and the test.
                fail("timed out waiting for " + what);
            }
            // Runs the tasks posted to the main thread so far. The 20 ms sleep then gives
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked because the method declares no exceptions.
                throw new RuntimeException(e);
            }
        }
        // One more idle after the condition holds, so tasks posted in that last step run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With null active network info, code that calls getActiveNetworkInfo sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
