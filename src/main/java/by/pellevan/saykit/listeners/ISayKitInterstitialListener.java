/*
 * Declares a single no-argument callback for when an interstitial ad has finished.
 */
package by.pellevan.saykit.listeners;

public interface ISayKitInterstitialListener {
    void onInterstitialAdFinished();
}
