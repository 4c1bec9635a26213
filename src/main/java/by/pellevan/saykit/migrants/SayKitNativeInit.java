/*
 * Wraps the Facebook and Amazon ads kit calls and the rate-app dialog. All of them read the
 * current activity from ClientProperties, so each needs it to be set first.
 */
package by.pellevan.saykit.migrants;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import by.pellevan.saykit.managers.AdsManager;
import by.pellevan.saykit.managers.StorageManager;
import by.pellevan.saykit.utils.ClientProperties;

import com.amazon.device.ads.AdRegistration;
import com.facebook.appevents.AppEventsLogger;

/**
 * The calls into the platform's kits that SayKit makes once GDPR is settled, and the rate-app
 * popup.
 */
public class SayKitNativeInit {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    public static void pingFacebook() {
        // Activates app events on the activity's Application object.
        AppEventsLogger.activateApp(ClientProperties.getActivity().getApplication());
    }

    /**
     * Hands the GDPR state to the Amazon ads kit.
     */
    public static void updateAmazonMobileAds() {
        // Both values are read at call time; a later consent change reaches the kit only if this
        // runs again.
        AdRegistration.setGdprConsent(AdsManager.getInstance().isGdprApplicable(), StorageManager.getInstance().consetWasGranted);
    }

    /**
     * Shows the popup on the UI thread; its rate button opens this app's store page.
     */
    public static void showRateAppPopup() {
        final Activity activity = ClientProperties.getActivity();
        // Dialogs must be built on the UI thread, so the work is posted there from whatever thread
        // calls this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("Enjoying the game?")
                        .setMessage("Please take a moment to rate it.")
                        .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_VIEW on the store address plus the package name opens
                                // this app's page in whatever app handles the link.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + activity.getPackageName())));
                            }
                        })
                        .setNegativeButton("Not now", null)
                        .show();
            }
        });
    }
}
