/*
 * Stand-in for a Mintegral SDK internal (see stubs/com/mbridge/msdk/README).
 */
package com.mbridge.msdk.foundation.controller;

import android.app.ActivityThread;
import android.content.Context;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 b() {
        return instance;
    }

    public Context d() {
        return ActivityThread.currentApplication();
    }
}
