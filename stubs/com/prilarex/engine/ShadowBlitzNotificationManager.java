/*
 * Engine stand-in: notification taps handed to native code, recorded in NativeEngine.
 */
package com.prilarex.engine;

import com.prilarex.notifications.BlitzNotificationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BlitzNotificationManager.class)
public class ShadowBlitzNotificationManager {
    @Implementation
    protected static void onNotificationClick(String id, String payload) {
        NativeEngine.record("onNotificationClick", id, payload);
    }
}
