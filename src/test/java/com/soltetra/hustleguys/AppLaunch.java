/*
 * Test helpers shared by the suites. launch resets the static activity instance and the engine's
 * call record, then runs MainActivity through Robolectric's full setup; idleUntil pumps the main
 * looper while background threads keep running; logged and events read Robolectric's shadow log,
 * events parsing the JSON lines written under SayKitEvents. launch comes first, because the
 * conditions waited on depend on work it starts.
 */
package com.soltetra.hustleguys;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import by.pellevan.saykit.SayKit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilarex.core.BlitzActivity;
import com.prilarex.engine.NativeEngine;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Starts MainActivity as Android launches it, and waits for what its background work brings.
 */
public final class AppLaunch {
    private AppLaunch() {
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        // A second instance in one process relaunches it and exits: each test's launch is a first,
        // with the engine's record of calls begun anew.
        BlitzActivity.instance = null;
        NativeEngine.calls.clear();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static ActivityController<MainActivity> launch() {
        // The default intent is MAIN with category LAUNCHER, as a home-screen tap sends.
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Launches the app and waits until SayKit has finished its init. */
    public static MainActivity launchWithSayKit() {
        MainActivity activity = launch().get();
        idleUntil(() -> SayKit.isInitialized());
        return activity;
    }

    /** Runs the main looper until the condition holds; background threads go on meanwhile. */
    public static void idleUntil(BooleanSupplier condition) {
        // A wall-clock deadline of 30 seconds, because the awaited work runs on real threads
        // outside Robolectric's scheduler.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Runs what background threads have posted to the main looper so far; the 20 ms sleep
            // then gives them time to go on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs tasks posted together with the change that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> message.equals(item.msg));
    }

    /** The events of that name that SayKit's transport sent, as it logged them. */
    public static List<JsonObject> events(String name) {
        // Only lines beginning with a brace are parsed, so plain text under the same tag is
        // skipped.
        return ShadowLog.getLogsForTag("SayKitEvents").stream()
                .filter(item -> item.msg.startsWith("{"))
                .map(item -> JsonParser.parseString(item.msg).getAsJsonObject())
                .filter(event -> name.equals(event.get("event").getAsString()))
                .collect(Collectors.toList());
    }
}
