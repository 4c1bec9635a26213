/*
 * Stand-in for the AppLovin MAX ads SDK, which cannot be had here (see stubs/com/applovin/README).
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final StandInAd ad;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        ad = new StandInAd(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ad.load(listener);
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void showAd(String placement) {
        // The placement is ignored here, unlike MAX, which tags the impression with it.
        ad.show(listener, () -> { });
    }
}
