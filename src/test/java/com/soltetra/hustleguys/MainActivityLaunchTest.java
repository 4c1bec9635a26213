/*
 * Launches the app once with log output sent to the console, then checks in order that the
 * engine's jniInit saw MainActivity, that SayKit logged the end of its init, and that after
 * runloopStarted the self-reposting frame task calls nativeDoFrame at least three times within ten
 * looper tasks.
 */
package com.soltetra.hustleguys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilarex.engine.NativeEngine;
import com.soltetra.hurryscurry.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: MainActivity launched as Android launches it, SayKit's init through the bridge, then
 * the engine's runloop. The app's log lines go to the console.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLaunchTest {
    @Test
    public void launchesInitialisesSayKitAndRunsFrames() {
        // Sends shadow log lines to standard output so the launch can be followed in the test
        // output.
        ShadowLog.stream = System.out;
        MainActivity activity = AppLaunch.launch().get();
        assertTrue(NativeEngine.calls.contains("jniInit(" + MainActivity.class.getName() + ")"));

        AppLaunch.idleUntil(() -> AppLaunch.logged("Saykit", "saykit initialisation done"));

        // A frame callback that re-posts itself never lets the looper go idle, so the frames are
        // run one task at a time.
        activity.runloopStarted();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(R.style.AppTheme, activity.getThemeResId());
        assertTrue(NativeEngine.calls.stream().filter(call -> call.startsWith("nativeDoFrame(")).count() >= 3);
    }
}
