/*
 * Static entry points that forward to native init calls and gate the rate-app popup so it is
 * offered at most once, with the shown flag saved through StorageManager before anything is shown.
 */
package by.pellevan.saykit.managers;

import by.pellevan.saykit.migrants.SayKitNativeInit;

public class PlatformManager {
    public static void pingFacebook() {
        SayKitNativeInit.pingFacebook();
    }

    /**
     * Pings Facebook and then updates Amazon mobile ads.
     */
    public static void initAfterGdpr() {
        pingFacebook();
        SayKitNativeInit.updateAmazonMobileAds();
    }

    public static boolean showRateAppPopup() {
        // The flag is saved before the popup is shown, so a failure while showing it still will
        // not offer it again.
        if (!StorageManager.getInstance().rateAppPopupWasShowed) {
            StorageManager.getInstance().rateAppPopupWasShowed = true;
            StorageManager.getInstance().save();
            SayKitNativeInit.showRateAppPopup();
            return true;
        }
        return false;
    }

    /**
     * Uses the same once-only gate but shows nothing; true tells the caller to show its own popup.
     */
    public static boolean showCustomRateAppPopup() {
        if (!StorageManager.getInstance().rateAppPopupWasShowed) {
            StorageManager.getInstance().rateAppPopupWasShowed = true;
            StorageManager.getInstance().save();
            return true;
        }
        return false;
    }
}
