/*
 * Sends error reports and log lines to Firebase Crashlytics through static helpers. An error
 * message and a text stack trace are turned into a Java exception and recorded as a non-fatal.
 */
package com.prilarex.crashreporting;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class CrashReporting {
    public static boolean didCrashOnPreviousExecution() {
        return FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution();
    }

    public static void logErrorWithStacktrace(String error, String stacktrace) {
        // The exception is created here, so with an empty trace string it keeps the stack of this
        // call; a non-empty string replaces that with the parsed frames.
        RuntimeException exception = new RuntimeException(error);
        if (!stacktrace.isEmpty()) {
            final StackTraceElement[] stackTraceElements = makeStacktrace(stacktrace);
            exception.setStackTrace(stackTraceElements);
        }

        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    public static void log(String msg) {
        FirebaseCrashlytics.getInstance().log(msg);
    }

    public static void log(int level, String tag, String msg) {
        StringBuilder builder = new StringBuilder();

        // Prefix letters follow logcat style; for example WARN, tag Net and message timeout give
        // W/Net: timeout, and an unknown level gets no prefix.
        switch (level) {
            case Log.VERBOSE: builder.append("V/"); break;
            case Log.DEBUG:   builder.append("D/"); break;
            case Log.INFO:    builder.append("I/"); break;
            case Log.WARN:    builder.append("W/"); break;
            case Log.ERROR:   builder.append("E/"); break;
            case Log.ASSERT:  builder.append("A/"); break;
        }

        builder.append(tag).append(": ").append(msg);

        FirebaseCrashlytics.getInstance().log(builder.toString());
    }

    private static StackTraceElement[] makeStacktrace(String stacktrace) {
        ArrayList<StackTraceElement> list = new ArrayList<>();
        // Each line is read as file:class:line, and fields that are absent become empty strings.
        final String[] lines = stacktrace.split("\n");

        for (String line : lines) {
            final String[] parts = line.split(":");
            final String fileName = (parts.length > 0 ? parts[0] : "");
            final String className = (parts.length > 1 ? parts[1] : "");
            int lineNumber = 0;

            try {
                if (parts.length > 2) {
                    lineNumber = Integer.parseInt(parts[2]);
                }
            }
            catch (NumberFormatException ignore) {
            }

            final StackTraceElement element = new StackTraceElement(className, "", fileName, lineNumber);
            list.add(element);
        }

        return list.toArray(new StackTraceElement[list.size()]);
    }
}
