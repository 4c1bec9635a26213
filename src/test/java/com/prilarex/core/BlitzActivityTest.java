/*
 * Exercises BlitzActivity through MainActivity as launched by AppLaunch, with NativeEngine
 * recording the calls the engine receives as strings. The tests follow each feature from the
 * activity's public methods or lifecycle to what the engine, the window or the system services end
 * up holding. Work the activity posts to the main thread shows up only after the main looper is
 * idled. Calls to System.exit are caught by a security manager that records the status and throws,
 * and that manager is removed again after every test.
 */
package com.prilarex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.prilarex.engine.NativeEngine;
import com.soltetra.hustleguys.AppLaunch;
import com.soltetra.hustleguys.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlitzActivityTest {
    /**
     * The exact visibility mask the activity restores; the tests compare with equality, so an
     * extra or a missing flag fails them.
     */
    private static final int FULLSCREEN_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    /**
     * Statuses passed to System.exit while blockExit is in force, in call order.
     */
    private final List<Integer> exits = new ArrayList<>();

    /** Turns the process's System.exit into a recorded SecurityException. */
    private void blockExit() {
        // checkPermission allows everything, so only exits are intercepted; the thrown
        // SecurityException unwinds the code that called exit instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void allowExit() {
        // Removing the manager after each test keeps a blocked exit from leaking into later tests.
        System.setSecurityManager(null);
    }

    @Test
    public void optionsPersistOnlyWhenPushed() {
        MainActivity activity = AppLaunch.launch().get();
        activity.putOptionString("name", "Ann");
        activity.putOptionLong("coins", 1234567890123L);
        activity.putOptionFloat("volume", 0.5f);
        activity.putOptionBoolean("sound", true);
        // Puts are only staged: until pushOptions runs, a read still sees the default empty
        // string.
        assertEquals("", activity.getOptionString("name"));

        activity.pushOptions();
        assertEquals("Ann", activity.getOptionString("name"));
        assertEquals(1234567890123L, activity.getOptionLong("coins"));
        assertEquals(0.5f, activity.getOptionFloat("volume"), 0f);
        assertTrue(activity.getOptionBoolean("sound"));

        // A removal is staged as well and takes effect on the next push.
        activity.removeOption("name");
        activity.pushOptions();
        assertEquals("", activity.getOptionString("name"));
    }

    @Test
    public void clearOptionsKeepsPutsStagedBeforeIt() {
        MainActivity activity = AppLaunch.launch().get();
        activity.putOptionLong("pushed", 1);
        activity.pushOptions();
        activity.putOptionLong("staged", 2);

        // After clearOptions the pushed value reads as the default 0, while the value staged
        // before the clear reads as 2 without a further push.
        activity.clearOptions();

        assertEquals(0, activity.getOptionLong("pushed"));
        assertEquals(2, activity.getOptionLong("staged"));
    }

    @Test
    public void requestsOnlyPermissionsNotYetGranted() {
        MainActivity activity = AppLaunch.launch().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // CAMERA is already granted, so the call returns true and no request is made.
        assertTrue(activity.requestPermission(Manifest.permission.CAMERA));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // With one of the two still missing, the call returns false and asks only for
        // RECORD_AUDIO, under request code 1.
        assertFalse(activity.requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO }, request.requestedPermissions);
        assertEquals(1, request.requestCode);

        // A result is logged per permission, indented by two spaces, with the status spelled out
        // as denied.
        activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.RECORD_AUDIO }, new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(AppLaunch.logged(BlitzActivity.LOG_TAG, "  permission=android.permission.RECORD_AUDIO status=denied"));
    }

    @Test
    public void safeAreaInsetsReachTheEngine() {
        MainActivity activity = AppLaunch.launch().get();
        // Insets.of takes left, top, right and bottom, and the engine receives them in that same
        // order.
        DisplayCutout cutout = new DisplayCutout(Insets.of(10, 80, 20, 30), null, null, null, null);
        WindowInsets insets = new WindowInsets.Builder().setDisplayCutout(cutout).build();

        // The listener hands back the insets it received, unchanged.
        assertEquals(insets, activity.onApplyWindowInsets(activity.findViewById(android.R.id.content), insets));
        assertTrue(NativeEngine.calls.contains("onInsetsChanged(10 80 20 30)"));

        NativeEngine.calls.clear();
        // Null insets and a null view are tolerated and report all zeros, which getInsets then
        // returns as well.
        activity.onApplyWindowInsets(null, null);
        assertTrue(NativeEngine.calls.contains("onInsetsChanged(0 0 0 0)"));
        assertEquals("0 0 0 0", activity.getInsets());
    }

    @Test
    public void reportsDeviceAndAppFacts() {
        MainActivity activity = AppLaunch.launch().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");

        // MD5 of "abc", left-padded to 40 hex digits.
        assertEquals("00000000900150983cd24fb0d6963f7d28e17f72", activity.getUdid());
        assertEquals(activity.getResources().getDisplayMetrics().density, activity.getScreenDensity(), 0f);
        assertEquals("en-US", activity.getPreferredLanguages());
        assertEquals(118, activity.getVersionCode());
        assertEquals("1.0.2", activity.getVersionName());
        assertEquals(System.getProperty("os.arch"), activity.getOsArchitecture());
        // No OBB dir here: the conventional path under external storage stands in.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/com.soltetra.hurryscurry",
                activity.getObbDirAsString());
        // The libraries metadata value comes back as is, a missing key gives an empty string, and
        // getLibraries yields the two names in that value.
        assertEquals("SDL2;main", activity.getManifestMetadataString("com.prilarex.libraries"));
        assertEquals("", activity.getManifestMetadataString("com.prilarex.missing"));
        assertArrayEquals(new String[] { "SDL2", "main" }, activity.getLibraries());
    }

    @Test
    public void argumentsComeFromTheArgsExtraSplitOnSpaces() {
        MainActivity withArgs = AppLaunch.launch(new Intent(Intent.ACTION_MAIN).putExtra("args", "-level 3  fast")).get();
        // The double space yields an empty argument, so the split is on each single space rather
        // than on runs of whitespace.
        assertArrayEquals(new String[] { "-level", "3", "", "fast" }, withArgs.getArguments());

        MainActivity withoutArgs = AppLaunch.launch(new Intent(Intent.ACTION_MAIN).putExtra("other", "x")).get();
        // Without an args extra the result is an empty array, not null.
        assertArrayEquals(new String[0], withoutArgs.getArguments());
    }

    @Test
    public void opensUrlsAndShowsAlerts() {
        MainActivity activity = AppLaunch.launch().get();
        activity.openUrl("https://example.org/help");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/help", started.getDataString());

        activity.showAlert("Saved", "Your progress is safe.");
        // The dialog is shown from a posted task, so the looper must idle before it exists.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Saved", shadowOf(dialog).getTitle().toString());
        assertEquals("Your progress is safe.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void openUrlFailureIsLoggedNotThrown() {
        MainActivity activity = AppLaunch.launch().get();
        // A null URL must not throw; the failure is logged under LOG_TAG with a message beginning
        // "openUrl failed".
        activity.openUrl(null);
        assertTrue(ShadowLog.getLogsForTag(BlitzActivity.LOG_TAG).stream().anyMatch(item -> item.msg.startsWith("openUrl failed")));
    }

    /** A device whose power manager supports sustained performance mode. */
    @Implements(PowerManager.class)
    public static class SustainedPerformancePowerManager extends ShadowPowerManager {
        @Implementation
        protected boolean isSustainedPerformanceModeSupported() {
            return true;
        }
    }

    private static boolean sustained(Activity activity) {
        // The mode shows up as a private window flag, so the check reads privateFlags rather than
        // a public attribute.
        return (activity.getWindow().getAttributes().privateFlags & WindowManager.LayoutParams.PRIVATE_FLAG_SUSTAINED_PERFORMANCE_MODE) != 0;
    }

    @Test
    @Config(shadows = SustainedPerformancePowerManager.class)
    public void sustainedPerformanceModeReachesTheWindowWhereSupported() {
        MainActivity activity = AppLaunch.launch().get();
        activity.setSustainedPerformanceMode(true);
        // The window change is posted, so the looper must idle before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sustained(activity));

        activity.setSustainedPerformanceMode(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sustained(activity));
    }

    @Test
    public void sustainedPerformanceModeIsIgnoredWhereUnsupported() {
        MainActivity activity = AppLaunch.launch().get();
        activity.setSustainedPerformanceMode(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Under the default shadow support is absent, so the request leaves the flag unset.
        assertFalse(sustained(activity));
    }

    @Test
    public void listenersAreNotifiedOnceUntilUnregistered() {
        ActivityController<MainActivity> controller = AppLaunch.launch();
        MainActivity activity = controller.get();
        List<String> seen = new ArrayList<>();
        BlitzActivity.NewIntentListener intents = intent -> seen.add("intent " + intent.getAction());
        BlitzActivity.PauseResumeListener pauses = new BlitzActivity.PauseResumeListener() {
            @Override
            public void onPause() {
                seen.add("pause");
            }

            @Override
            public void onResume() {
                seen.add("resume");
            }
        };
        BlitzActivity.OnActivityResultListener results = (requestCode, resultCode, data) -> seen.add("result " + requestCode + " " + resultCode);
        activity.registerNewIntentListener(intents);
        // Registering the same listener twice still yields a single notification per intent.
        activity.registerNewIntentListener(intents);
        activity.registerPauseResumeListener(pauses);
        activity.registerOnActivityResultListener(results);

        controller.newIntent(new Intent("open"));
        controller.pause().resume();
        // Called directly, with RESULT_OK recorded as -1.
        activity.onActivityResult(0, Activity.RESULT_OK, null);

        activity.unregisterNewIntentListener(intents);
        activity.unregisterPauseResumeListener(pauses);
        activity.unregisterOnActivityResultListener(results);
        // After unregistering, neither the new intent nor the pause and resume reach any listener.
        controller.newIntent(new Intent("again"));
        controller.pause().resume();

        assertEquals(List.of("intent open", "pause", "resume", "result 0 -1"), seen);
    }

    @Test
    public void fullscreenIsRestoredWhenTheSystemShowsTheBars() {
        MainActivity activity = AppLaunch.launch().get();
        View decor = activity.getWindow().getDecorView();

        // Clearing the flags fires the activity's visibility listener, which restores full screen
        // in a posted task.
        decor.setSystemUiVisibility(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FULLSCREEN_FLAGS, decor.getSystemUiVisibility());
    }

    @Test
    public void fullscreenIsRestoredOnGainingFocusOnly() {
        MainActivity activity = AppLaunch.launch().get();
        View decor = activity.getWindow().getDecorView();
        // Removing the visibility listener leaves focus changes as the only path back to full
        // screen.
        decor.setOnSystemUiVisibilityChangeListener(null);
        decor.setSystemUiVisibility(0);

        // Losing focus never restores the flags.
        activity.onWindowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, decor.getSystemUiVisibility());

        // Gaining focus restores them only while mFullscreenModeActive is set.
        SDLActivity.mFullscreenModeActive = false;
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, decor.getSystemUiVisibility());

        SDLActivity.mFullscreenModeActive = true;
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FULLSCREEN_FLAGS, decor.getSystemUiVisibility());
    }

    @Test
    public void onlyCriticalMemoryTrimReachesTheEngine() {
        MainActivity activity = AppLaunch.launch().get();
        // RUNNING_LOW is below the critical level and is not passed on.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertFalse(NativeEngine.calls.contains("nativeLowMemory()"));

        // With mBrokenLibraries set, even a critical trim is kept from the engine.
        SDLActivity.mBrokenLibraries = true;
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertFalse(NativeEngine.calls.contains("nativeLowMemory()"));

        SDLActivity.mBrokenLibraries = false;
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertTrue(NativeEngine.calls.contains("nativeLowMemory()"));
    }

    @Test
    public void aSecondInstanceSchedulesAFreshStartAndEndsTheProcess() {
        // The first launch leaves a running instance, so the next create takes the second-instance
        // path.
        AppLaunch.launch();
        blockExit();

        Robolectric.buildActivity(MainActivity.class).create();

        // The second create exits with status 0, clears instance and leaves an RTC alarm whose
        // pending intent relaunches MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
        assertEquals(List.of(0), exits);
        assertNull(BlitzActivity.instance);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void destroyStopsFramesAndEndsTheProcess() {
        // Paused, the choreographer runs a pending frame only once the looper's time has passed.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = AppLaunch.launch();
        // With the run loop marked started, the check below shows that no nativeDoFrame call
        // follows destroy even after the looper advances 100 ms.
        controller.get().runloopStarted();
        blockExit();

        // The blocked exit surfaces from destroy as a SecurityException, which is a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> controller.pause().stop().destroy());

        assertEquals(List.of(0), exits);
        assertTrue(NativeEngine.calls.contains("jniTerm()"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(NativeEngine.calls.stream().anyMatch(call -> call.startsWith("nativeDoFrame")));
    }
}
