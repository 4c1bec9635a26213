package com.soltetra.hustleguys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.prilarex.core.BlitzActivity;
import com.prilarex.engine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: MainActivity launched as Android launches it, SayKit's init through the bridge, then
 * the engine's runloop. The app's log lines go to the console.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLaunchTest {
    @Test
    public void launchesInitialisesSayKitAndRunsFrames() throws Exception {
        ShadowLog.stream = System.out;
        BlitzActivity.instance = null;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        long deadline = System.currentTimeMillis() + 30000;
        while (!logged("saykit initialisation done") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("SayKit finished its init", logged("saykit initialisation done"));

        // A frame callback that re-posts itself never lets the looper go idle, so the frames are
        // run one task at a time.
        activity.runloopStarted();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        assertTrue(NativeEngine.calls.contains("jniInit(" + MainActivity.class.getName() + ")"));
        assertTrue(NativeEngine.calls.stream().filter(call -> call.startsWith("nativeDoFrame(")).count() >= 3);
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogs().stream().anyMatch(item -> message.equals(item.msg));
    }
}
