package by.pellevan.saykit.services;

import by.pellevan.saykit.managers.AnalyticsEvent;
import by.pellevan.saykit.utils.Utils;

/**
 * Lazily created singleton. The counters are static, so every instance shares them.
 */
public class FPSCounterService {
    private static FPSCounterService instance = null;

    private static int lastFrames;
    private static int lastTime;
    private static int memoryCounter;

    public FPSCounterService() { }

    public static FPSCounterService getInstance() {
        if (instance == null) {
            instance = new FPSCounterService();
        }
        return instance;
    }

    public void update() {
        lastFrames += 1;
    }

    public void reportFps() {
        // Timestamps are whole seconds, so "more than 1" needs at least 2. For example, with
        // lastTime 100 nothing happens at 101 and it fires at 102.
        // The frames counted since the last report are sent per second, then counting restarts.
        int now = Utils.getCurrentTimestamp();
        if (now - lastTime > 1) {
            int fps = lastFrames / (now - lastTime);
            lastTime = now;
            lastFrames = 0;
            AnalyticsEvent.trackEvent("fps", fps);
        }
    }

    private final Object _fpsRoutineMonitor = new Object();
    // this method never returns, so it is meant to be used within its own thread
    public void StartFpsRoutine() {
        lastTime = Utils.getCurrentTimestamp();
        lastFrames = 0;

        while (true) {
            synchronized (_fpsRoutineMonitor) {
                try {
                    // wait a second between iterations
                    _fpsRoutineMonitor.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Counts one tick per loop pass, at most one per second.
                update();
                // reportFps resets lastTime, so this block runs again only after another 20
                // seconds.
                if (Utils.getCurrentTimestamp() - lastTime >= 20) {
                    reportFps();
                    memoryCounter += 1;
                    reportFps();

                    // Available memory is reported on every third pass through the 20-second
                    // block.
                    if (memoryCounter >= 3) {
                        memoryCounter = 0;
                        AnalyticsEvent.trackAvailableMemory();
                    }
                }
            }
        }
    }
}
