/*
 * Engine stand-in: the ad results that SaykitImplementation hands to native code, recorded in
 * NativeEngine.
 */
package com.prilarex.engine;

import com.soltetra.saykit.SaykitImplementation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SaykitImplementation.class)
public class ShadowSaykitImplementation {
    @Implementation
    protected static void onInterstitialFinished(int id) {
        NativeEngine.record("onInterstitialFinished", id);
    }

    @Implementation
    protected static void onRewardedFinished(int id, boolean finished) {
        NativeEngine.record("onRewardedFinished", id, finished);
    }
}
