/*
 * Stand-in for the AppLovin MAX ads SDK, which cannot be had here (see stubs/com/applovin/README).
 */
package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 50);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0);

    private final String label;
    private final AppLovinSdkUtils.Size size;

    private MaxAdFormat(String label, int height) {
        this.label = label;
        this.size = new AppLovinSdkUtils.Size(height);
    }

    /** The height in dp; a fixed one here, whatever the screen. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        return size;
    }

    @Override
    public String toString() {
        return label;
    }
}
