/*
 * Stand-in for Firebase Crashlytics, which cannot be had here: only what CrashReporting and
 * SayKitEvents call. Logs, custom keys and recorded exceptions go to android.util.Log under the
 * tag "FirebaseCrashlytics". A crash leaves a marker in the app's files dir, which the next
 * start of the app reads as "crashed on the previous execution".
 */
package com.google.firebase.crashlytics;

import android.app.ActivityThread;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics instance;

    private final File marker;
    private final boolean crashedBefore;

    static {
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            try {
                instance.marker.createNewFile();
            } catch (IOException | RuntimeException ignored) {
            }
            if (next != null) {
                next.uncaughtException(thread, e);
            }
        });
    }

    private FirebaseCrashlytics(File marker) {
        this.marker = marker;
        // The marker is deleted as it is read, so only an instance made after a crash reports one.
        crashedBefore = marker.delete();
    }

    /** One instance an app start. */
    public static synchronized FirebaseCrashlytics getInstance() {
        File marker = new File(ActivityThread.currentApplication().getFilesDir(), "crashlytics_crash_marker");
        if (instance == null || !instance.marker.equals(marker)) {
            instance = new FirebaseCrashlytics(marker);
        }
        return instance;
    }

    public boolean didCrashOnPreviousExecution() {
        return crashedBefore;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public void recordException(Throwable throwable) {
        // Only logs; nothing is kept for upload as in Crashlytics.
        Log.e(TAG, "non-fatal", throwable);
    }
}
