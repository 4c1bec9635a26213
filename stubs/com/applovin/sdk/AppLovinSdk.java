/*
 * Stand-in for the AppLovin MAX ads SDK, which cannot be had here (see stubs/com/applovin/README).
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    public static final String VERSION = "standin-1.0";

    private static AppLovinSdk instance;

    private final String sdkKey;
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        if (instance == null || !instance.sdkKey.equals(sdkKey)) {
            instance = new AppLovinSdk(sdkKey);
        }
        return instance;
    }

    public void setMediationProvider(String provider) {
        // Only logs here, as does setUserIdentifier; nothing is kept.
        Log.i("AppLovinSdk", "mediation provider " + provider);
    }

    public void setUserIdentifier(String userIdentifier) {
        Log.i("AppLovinSdk", "user identifier " + userIdentifier);
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    /** Reports on the main looper that the SDK is ready. */
    public void initializeSdk(final SdkInitializationListener listener) {
        Log.i("AppLovinSdk", "initializing with key " + sdkKey);
        // Always succeeds on the next main-looper turn, with no network call.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }
}
