/*
 * Stand-in for Facebook's app events, which cannot be had here: only what SayKitEvents and
 * SayKitNativeInit call. Each event is logged under the tag "AppEventsLogger".
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Application application) {
        // Only logs the package; Facebook's SDK would begin tracking app sessions.
        Log.i(TAG, "app activated: " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Only logs, here and below; nothing is sent.
        Log.i(TAG, eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, eventName + " " + valueToSum + " " + parameters);
    }
}
