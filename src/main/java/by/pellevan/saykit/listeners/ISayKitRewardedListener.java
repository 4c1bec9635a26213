/*
 * Declares one callback taking a boxed Boolean, which can be null, that reports the outcome of a
 * finished rewarded ad.
 */
package by.pellevan.saykit.listeners;

public interface ISayKitRewardedListener {
    void onRewardedAdFinished(Boolean rewarded);
}
