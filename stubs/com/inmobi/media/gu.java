/*
 * Stand-in for the InMobi SDK's logger, which cannot be had here: every line goes to
 * android.util.Log as an error, with the SDK's level in front.
 */
package com.inmobi.media;

import android.util.Log;

public class gu {
    public static void a(byte level, String tag, String message) {
        Log.e(tag, level + ": " + message);
    }
}
