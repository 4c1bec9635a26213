/*
 * Stand-in for the AppLovin MAX ads SDK, which cannot be had here (see stubs/com/applovin/README).
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        // Only logs; the consent is not kept.
        Log.i("AppLovinSdk", "user consent " + hasUserConsent);
    }
}
