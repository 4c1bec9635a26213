/*
 * Stand-in for the AppLovin MAX ads SDK, which cannot be had here (see stubs/com/applovin/README).
 */
package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(50);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat(0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat(0);

    private final AppLovinSdkUtils.Size size;

    private MaxAdFormat(int height) {
        this.size = new AppLovinSdkUtils.Size(height);
    }

    /** The height in dp; a fixed one here, whatever the screen. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        return size;
    }
}
