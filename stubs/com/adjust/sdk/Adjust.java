/*
 * Stand-in for the Adjust attribution SDK (see AdjustConfig).
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static void onCreate(AdjustConfig config) {
        // Only logs; the Adjust SDK would start tracking here.
        Log.i("Adjust", "session started for app token " + config.appToken + " in " + config.environment);
    }
}
