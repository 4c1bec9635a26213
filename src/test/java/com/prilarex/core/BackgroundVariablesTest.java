/*
 * Tests BackgroundVariables, which polls battery, thermal and network state into static fields
 * while the activity is resumed, and NetworkConnectivityBridge, which forwards network type
 * changes to the engine. Device state is faked through Robolectric shadows, and a poll-complete
 * listener releases one semaphore permit per finished poll so tests can wait on or count polls.
 * Because periodic polling runs by itself, tests that need exactly one poll per step pause the
 * variables first and then let pollNow resume and pause again around a single awaited poll.
 */
package com.prilarex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.prilarex.engine.NativeEngine;
import com.soltetra.hustleguys.AppLaunch;
import com.soltetra.hustleguys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BackgroundVariablesTest {
    /**
     * Starts at zero permits; each completed poll adds one, so tryAcquire waits for the next poll
     * and a failed tryAcquire proves none came.
     */
    private final Semaphore polls = new Semaphore(0);

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void setThermalStatus(int status) {
        shadowOf((PowerManager) context().getSystemService(Context.POWER_SERVICE)).setCurrentThermalStatus(status);
    }

    private static void setNetwork(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network at all; any other type is reported as
        // connected.
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private BackgroundVariables pollingVariables(MainActivity activity) {
        BackgroundVariables variables = activity.getBackgroundVariables();
        variables.registerPollCompleteListener(polls::release);
        return variables;
    }

    private void awaitPoll() throws InterruptedException {
        // Five seconds leaves room for the poll thread; a miss fails the test with the message "a
        // poll".
        assertTrue("a poll", polls.tryAcquire(5, TimeUnit.SECONDS));
    }

    /** Stops the periodic polls, so that from now on each pollNow makes the only poll. */
    private BackgroundVariables pausedVariables(MainActivity activity) throws InterruptedException {
        BackgroundVariables variables = activity.getBackgroundVariables();
        variables.onPause();
        // Lets a poll under way end before anyone counts polls.
        Thread.sleep(200);
        // Registering only after the pause and the wait means the listener counts no poll that
        // began while polling was still periodic.
        variables.registerPollCompleteListener(polls::release);
        return variables;
    }

    /** Resuming polls at once; the poll is awaited, then polling pauses again. */
    private void pollNow(BackgroundVariables variables) throws InterruptedException {
        variables.onResume();
        awaitPoll();
        variables.onPause();
    }

    @Test
    public void pollsDeviceStateWhileResumed() throws InterruptedException {
        // Level 57 over scale 100 gives a charge of 0.57, and the temperature extra of 315, in
        // tenths of a degree Celsius, gives 31.5.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        setThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        setNetwork(ConnectivityManager.TYPE_MOBILE);

        pollingVariables(AppLaunch.launch().get());
        awaitPoll();

        assertEquals(0.57f, BackgroundVariables.batteryChargeLevel, 0.0001f);
        assertEquals(31.5f, BackgroundVariables.batteryTemperature, 0.0001f);
        assertEquals(BackgroundVariables.THERMAL_STATUS_2, BackgroundVariables.deviceThermalStatus);
        assertEquals(BackgroundVariables.NETWORK_CELLULAR, BackgroundVariables.networkConnectionType);
    }

    @Test
    public void pausingStopsPollingResumingPollsAtOnceAndStopEndsIt() throws InterruptedException {
        ActivityController<MainActivity> controller = AppLaunch.launch();
        BackgroundVariables variables = pollingVariables(controller.get());
        awaitPoll();

        controller.pause();
        // Drains the permit of any poll that finished before the pause, so only polls after it
        // count.
        polls.drainPermits();
        assertFalse(polls.tryAcquire(1500, TimeUnit.MILLISECONDS));

        controller.resume();
        // The 500 ms window is far shorter than the 1500 ms that just passed without a poll, so
        // this poll comes from the resume itself.
        assertTrue(polls.tryAcquire(500, TimeUnit.MILLISECONDS));

        variables.stop();
        polls.drainPermits();
        // After stop, even onResume must not restart polling.
        variables.onResume();
        assertFalse(polls.tryAcquire(1500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void thermalStatusesFoldIntoFourLevels() throws InterruptedException {
        BackgroundVariables variables = pausedVariables(AppLaunch.launch().get());
        // Pairs of platform thermal status and expected level: none and light give 0, moderate 1,
        // severe 2, and critical and above 3.
        int[][] levels = {
                { PowerManager.THERMAL_STATUS_NONE, 0 }, { PowerManager.THERMAL_STATUS_LIGHT, 0 },
                { PowerManager.THERMAL_STATUS_MODERATE, 1 }, { PowerManager.THERMAL_STATUS_SEVERE, 2 },
                { PowerManager.THERMAL_STATUS_CRITICAL, 3 }, { PowerManager.THERMAL_STATUS_EMERGENCY, 3 },
                { PowerManager.THERMAL_STATUS_SHUTDOWN, 3 },
        };
        for (int[] level : levels) {
            setThermalStatus(level[0]);
            pollNow(variables);
            assertEquals("status " + level[0], level[1], BackgroundVariables.deviceThermalStatus);
        }
    }

    @Test
    public void theBridgeTellsTheEngineOfNetworkChanges() throws InterruptedException {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        MainActivity activity = AppLaunch.launch().get();

        // Started before the poll, the bridge reports the Wi-Fi found by that poll with its id 42
        // and type 1.
        new NetworkConnectivityBridge(42).start();
        pollNow(pausedVariables(activity));

        assertTrue(NativeEngine.calls.contains("onNetworkConnectionTypeChanged(42, 1)"));
    }

    private static List<String> networkCalls() {
        return NativeEngine.calls.stream().filter(call -> call.startsWith("onNetworkConnectionTypeChanged")).collect(Collectors.toList());
    }

    @Test
    public void theBridgeReportsOnlyChangesAndStopsWhenStopped() throws InterruptedException {
        // Starting with no network shows that the first poll reports nothing, and the repeated
        // start shows that a second start adds no extra reports.
        setNetwork(-1);
        MainActivity activity = AppLaunch.launch().get();
        NetworkConnectivityBridge bridge = new NetworkConnectivityBridge(7);
        bridge.start();
        bridge.start();
        BackgroundVariables variables = pausedVariables(activity);
        pollNow(variables);
        assertTrue(networkCalls().isEmpty());

        setNetwork(ConnectivityManager.TYPE_ETHERNET);
        pollNow(variables);
        // A second poll with the same Ethernet type reports nothing new.
        pollNow(variables);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        pollNow(variables);
        bridge.stop();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // After stop the switch to Wi-Fi goes unreported, leaving Ethernet reported as 1 and
        // mobile as 2.
        pollNow(variables);

        assertEquals(List.of("onNetworkConnectionTypeChanged(7, 1)", "onNetworkConnectionTypeChanged(7, 2)"), networkCalls());
    }
}
