/*
 * Stand-in for the AppLovin MAX ads SDK, which cannot be had here (see stubs/com/applovin/README).
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

/** A banner: a plain view that shows no creative, so it has nothing to refresh. */
public class MaxAdView extends FrameLayout {
    private final StandInAd ad;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        ad = new StandInAd(adUnitId, format);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored here, while MAX keeps the parameter for the banner's requests.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
        ad.load(listener);
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }
}
