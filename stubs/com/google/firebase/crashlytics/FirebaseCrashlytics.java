/*
 * Stand-in for Firebase Crashlytics, which cannot be had here: only what CrashReporting and
 * SayKitEvents call. Logs, custom keys and recorded exceptions go to android.util.Log under the
 * tag "FirebaseCrashlytics". A crash leaves a marker in the app's files dir, which the next
 * process reads as "crashed on the previous execution".
 */
package com.google.firebase.crashlytics;

import android.app.ActivityThread;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final String CRASH_MARKER = "crashlytics_crash_marker";

    private static FirebaseCrashlytics instance;

    private final boolean crashedBefore;

    private FirebaseCrashlytics(final File marker) {
        crashedBefore = marker.delete();
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            try {
                marker.createNewFile();
            } catch (IOException ignored) {
            }
            if (next != null) {
                next.uncaughtException(thread, e);
            }
        });
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics(new File(ActivityThread.currentApplication().getFilesDir(), CRASH_MARKER));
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
        Log.e(TAG, "non-fatal", throwable);
    }
}
