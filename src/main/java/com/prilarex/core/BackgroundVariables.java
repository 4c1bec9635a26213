package com.prilarex.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.PowerManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Polls device memory, battery, temperature, thermal and network values on its own thread while
 * the activity is resumed, publishing them in static fields. Pause stops polling and stop ends the
 * thread.
 */
public class BackgroundVariables implements Runnable, BlitzActivity.PauseResumeListener
{
    public interface PollCompleteListener
    {
        void onPollComplete();
    }

    public static final int THERMAL_STATUS_UNKNOWN = -1;
    public static final int THERMAL_STATUS_0 = 0;
    public static final int THERMAL_STATUS_1 = 1;
    public static final int THERMAL_STATUS_2 = 2;
    public static final int THERMAL_STATUS_3 = 3;

    public static final int NETWORK_UNKNOWN_OR_NOT_CONNECTED = 0;
    public static final int NETWORK_WIFI_OR_LAN = 1;
    public static final int NETWORK_CELLULAR = 2;

    /**
     * Written only by the reader thread and readable from any thread. Each field is read
     * atomically, but fields can come from different polls.
     */
    public static volatile long memoryPss;
    public static volatile float cpuTemperature = -1;
    public static volatile float batteryChargeLevel = -1;
    public static volatile float batteryTemperature = -1;
    public static volatile int deviceThermalStatus = THERMAL_STATUS_UNKNOWN;
    public static volatile int networkConnectionType;

    /** Time between polls while resumed, in milliseconds. */
    private final long pollPeriod = 1000;
    private final Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    private Thread readerThread;
    private ArrayList<PollCompleteListener> pollCompleteListeners = new ArrayList<PollCompleteListener>();

    /**
     * Guarded by lock. Each write is a one-shot request that waitStateChange consumes. If several
     * calls land before the reader wakes, only the last one is seen.
     */
    private int state = STATE_NONE;
    private static final int STATE_NONE = 0;
    private static final int STATE_RESUME = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_STOP = 3;

    BlitzActivity activity;

    BackgroundVariables(BlitzActivity activityObject)
    {
        activity = activityObject;
    }

    /** Accessor method to "networkConnectionType" variable. */
    public int getNetworkConnectionType()
    {
        return networkConnectionType;
    }

    /** Register your PollCompleteListener here, it will be notified when the poll is complete
        All listeners will be notified in the order in which they were registered.
        The listener will be notified on a background thread,
        so it should only use thread-safe task inside onPollComplete.
        If it needs to do something which is not thread-safe, it should dispatch it on the UI thread. */
    public synchronized void registerPollCompleteListener(PollCompleteListener listenerObj)
    {
        if (listenerObj != null && ! pollCompleteListeners.contains(listenerObj))
            pollCompleteListeners.add(listenerObj);
    }

    public synchronized void unregisterPollCompleteListener(PollCompleteListener listenerObj)
    {
        pollCompleteListeners.remove(listenerObj);
    }

    /** Starts reading the variables on a background thread until stop() is called. */
    public void start()
    {
        // Nothing is polled until onResume is called, because run starts with an untimed wait.
        readerThread = new Thread(this);
        readerThread.start();
    }

    /** Stops reading and waits for the thread to finish. */
    public void stop()
    {
        try
        {
            lock.lock();
            state = STATE_STOP;
            condition.signal();
            lock.unlock();

            // Waits until run returns, so no poll or listener call happens after stop returns.
            readerThread.join();
        }
        catch (InterruptedException e)
        {
            // ignored
        }
    }

    public void onPause()
    {
        lock.lock();
        state = STATE_PAUSE;
        condition.signal();
        lock.unlock();
    }

    public void onResume()
    {
        lock.lock();
        state = STATE_RESUME;
        condition.signal();
        lock.unlock();
    }

    public void run()
    {
        long currentPollPeriod = -1; // negative means that we're waiting for a state change
        int currentState;
        while (true)
        {
            try {
                // A timeout returns STATE_NONE, which falls through to a poll at the current
                // period. A resume polls at once, then once every pollPeriod.
                currentState = waitStateChange(currentPollPeriod);

                if (currentState == STATE_STOP)
                    return;

                if (currentState == STATE_PAUSE)
                {
                    currentPollPeriod = -1;
                    continue;
                }

                if (currentState == STATE_RESUME)
                    currentPollPeriod = pollPeriod; // we have "resumed", now we need to poll in period


                // we'll poll now.
                queryMemoryInfo();
                queryBatteryTemperatureAndChargeLevel();
                queryCpuTemperatureAndThermalStatus();
                queryNetworkConnectionType();

                notifyPollCompleteListeners();
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    /** Wait for state change for the given amount of time.
        This method returns with the new state if the state was changed, or
        returns with STATE_NONE if we timed-out, or
        throws InterruptedException if thread is interrupted.

        If timeoutInMilliseconds is negative, it blocks until the state changes. */
    private int waitStateChange(long timeoutInMilliseconds) throws InterruptedException
    {
        lock.lock();
        try
        {
            // The loop re-checks state after each wake, so spurious wakeups are absorbed.
            while (state == STATE_NONE)
            {
                if (timeoutInMilliseconds < 0)
                    condition.await();
                else if (! condition.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS))
                    break;  // we timed-out
            }

            int currentState = state;
            // Clears the request so the next wait blocks or times out instead of seeing the same
            // state again.
            state = BackgroundVariables.STATE_NONE;

            return currentState;
        }
        finally
        {
            lock.unlock();
        }
    }

    private void queryMemoryInfo()
    {
        memoryPss = Debug.getPss();
    }

    private void queryBatteryTemperatureAndChargeLevel()
    {
        // With a null receiver this registers nothing and only returns the last sticky battery
        // intent, which may be null.
        Intent batteryIntent = BlitzActivity.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        float batteryTemp = -1;
        float chargeLevel = -1;

        if (batteryIntent != null)
        {
            // The extra is in tenths of a degree Celsius, for example 315 becomes 31.5.
            batteryTemp = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            if (batteryTemp >= 0)
                batteryTemp /= 10f;

            // level is a float, so the division below is not integer division. For example, 57 /
            // 100 gives 0.57. A missing scale defaults to 1, leaving the raw level.
            float level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            if (level >= 0)
                chargeLevel = level / batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
        }

        batteryTemperature = batteryTemp;
        batteryChargeLevel = chargeLevel;
    }

    private void queryCpuTemperatureAndThermalStatus()
    {
        float cpuTemp = -1;

        // get temperature
        try (RandomAccessFile rafile = new RandomAccessFile("/sys/class/thermal/thermal_zone0/temp", "r"))
        {
            String temp = rafile.readLine();
            cpuTemp = Float.parseFloat(temp);

            // Values of 1000 or more are taken as millidegrees, so 42500 becomes 42.5. Smaller
            // values are kept as degrees.
            if (cpuTemp >= 1000)
                cpuTemp /= 1000f;

            // Only updated on a successful read. On IOException, or an empty or non-numeric file,
            // the previous value stays, while the local -1 marks the fallback below as unknown.
            cpuTemperature = cpuTemp;
        }
        catch (IOException | NullPointerException | NumberFormatException ex) { }


        // get thermal state
        int thermalStatus = THERMAL_STATUS_UNKNOWN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            if (pm != null)
            {
                switch (pm.getCurrentThermalStatus())
                {
                    case PowerManager.THERMAL_STATUS_SHUTDOWN:
                    case PowerManager.THERMAL_STATUS_CRITICAL:
                    case PowerManager.THERMAL_STATUS_EMERGENCY:
                        thermalStatus = THERMAL_STATUS_3;
                        break;

                    case PowerManager.THERMAL_STATUS_SEVERE:
                        thermalStatus = THERMAL_STATUS_2;
                        break;

                    case PowerManager.THERMAL_STATUS_MODERATE:
                        thermalStatus = THERMAL_STATUS_1;
                        break;

                    case PowerManager.THERMAL_STATUS_LIGHT:
                    case PowerManager.THERMAL_STATUS_NONE:
                        thermalStatus = THERMAL_STATUS_0;
                        break;

                    default:
                        break;
                }
            }
        }
        else // SDK_INT < Build.VERSION_CODES.Q
        {
            // Thresholds are inclusive: 45 maps to 0, 50 to 1, 75 to 2, 76 to 3.
            if (cpuTemp >= 0)
            {
                if (cpuTemp <= 45)
                    thermalStatus = THERMAL_STATUS_0;
                else if (cpuTemp <= 60)
                    thermalStatus = THERMAL_STATUS_1;
                else if (cpuTemp <= 75)
                    thermalStatus = THERMAL_STATUS_2;
                else
                    thermalStatus = THERMAL_STATUS_3;
            }
        }

        deviceThermalStatus = thermalStatus;
    }

    /** Queries the network connection type, and stores one of NETWORK_UNKNOWN_OR_NOT_CONNECTED, NETWORK_WIFI_OR_LAN,  NETWORK_CELLULAR.

        Permission needed: android.permission.ACCESS_NETWORK_STATE */
    private void queryNetworkConnectionType()
    {
        // Reset on every poll, so no active network or a thrown exception publishes
        // NETWORK_UNKNOWN_OR_NOT_CONNECTED.
        int networkType = NETWORK_UNKNOWN_OR_NOT_CONNECTED;

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            try
            {
                // it needs "ACCESS_NETWORK_STATE" permission, so we have to use try-catch
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null)
                {
                    switch (info.getType())
                    {
                        case ConnectivityManager.TYPE_WIFI:
                        case ConnectivityManager.TYPE_ETHERNET:
                            networkType = NETWORK_WIFI_OR_LAN;
                            break;

                        case ConnectivityManager.TYPE_MOBILE:
                            networkType = NETWORK_CELLULAR;
                            break;

                        default:
                            networkType = NETWORK_UNKNOWN_OR_NOT_CONNECTED;
                    }
                }
            } catch (Exception e) { }
        }

        networkConnectionType = networkType;
    }

    /**
     * Uses the same monitor as register and unregister, so the list cannot change from other
     * threads during iteration. The next poll waits until every listener returns. Listeners must
     * not register or unregister from inside onPollComplete, because the monitor is reentrant and
     * the list would change mid-iteration.
     */
    private synchronized void notifyPollCompleteListeners()
    {
        for (PollCompleteListener listener : pollCompleteListeners)
            listener.onPollComplete();
    }
}
