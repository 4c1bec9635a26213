/*
 * Stand-in for the AppLovin MAX ads SDK, which cannot be had here (see stubs/com/applovin/README).
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/** One ad unit: loads it and shows it, reporting to its listener on the main looper. */
class StandInAd implements MaxAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private final MaxAdFormat format;
    private volatile boolean ready;

    StandInAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        // Always AppLovin here, while MAX names the mediated network that served the ad.
        return "AppLovin";
    }

    boolean isReady() {
        return ready;
    }

    void load(final MaxAdListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Only an empty or null unit id fails; every other id loads, unlike MAX, whose
                // loads can fail for no fill or network errors.
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onAdLoadFailed(adUnitId, () -> MaxError.NO_FILL);
                } else {
                    ready = true;
                    listener.onAdLoaded(StandInAd.this);
                }
            }
        });
    }

    /** Shows the loaded ad; between displayed and hidden, a rewarded ad grants its reward. */
    void show(final MaxAdListener listener, final Runnable whileShown) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onAdDisplayFailed(StandInAd.this, () -> MaxError.AD_NOT_READY);
                    return;
                }
                ready = false;
                listener.onAdDisplayed(StandInAd.this);
                whileShown.run();
                listener.onAdHidden(StandInAd.this);
            }
        });
    }
}
