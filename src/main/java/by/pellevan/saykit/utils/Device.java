/*
 * Reads device facts from Build, Settings.Secure and the default locale, and looks up the
 * advertising id once in the background. Callers wait for AdvertisingIdInitialized before trusting
 * getAdvertisingTrackingId, which stays "" until the lookup finds an id.
 */
package by.pellevan.saykit.utils;

import android.os.Build;
import android.provider.Settings;

import by.pellevan.saykit.migrants.SayKitLog;
import by.pellevan.saykit.services.ExecutorService;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

public class Device {
    /**
     * Set once the advertising id lookup has ended, whether it found an id or not.
     */
    public static volatile boolean AdvertisingIdInitialized = false;
    /**
     * Volatile because it is written on an executor thread and read on others.
     */
    private static volatile String advertisingId = "";

    /**
     * Google Play services must not be asked on the main thread, so the lookup runs on SayKit's
     * executor. Any failure leaves the id empty.
     */
    public static void InitializeAdvertisingId() {
        ExecutorService.getInstance().ExecuteTask(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(ClientProperties.getApplicationContext());
                    // A null result or null id leaves the previous value, which is "" unless an
                    // earlier lookup set one.
                    if (info != null && info.getId() != null) {
                        advertisingId = info.getId();
                    }
                } catch (Throwable e) {
                    SayKitLog.Log("i", "SayKit", "Advertising id is not available: " + e);
                }
                // Set after the id; both are volatile, so a thread that sees true also sees the
                // id.
                AdvertisingIdInitialized = true;
            }
        });
    }

    public static String getAdvertisingTrackingId() {
        return advertisingId;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(ClientProperties.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The two-letter language code, e.g. "ru".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
