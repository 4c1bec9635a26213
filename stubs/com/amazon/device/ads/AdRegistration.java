/*
 * Stand-in for the Amazon ads kit, which cannot be had here: only what SayKitNativeInit calls. The
 * GDPR state it is handed is logged under the tag "AdRegistration".
 */
package com.amazon.device.ads;

import android.util.Log;

public class AdRegistration {
    public static void setGdprConsent(boolean applies, boolean granted) {
        Log.i("AdRegistration", "GDPR applies " + applies + ", consent " + granted);
    }
}
