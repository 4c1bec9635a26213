/*
 * Holds one static activity reference and derives the application context and package info from
 * it. Every getter but getActivity needs setActivity to have run, or the null activity throws
 * NullPointerException.
 */
package by.pellevan.saykit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The activity SayKit works for, set by SayKit.init, and what is read off it.
 */
public class ClientProperties {
    /**
     * Only setActivity changes it; the last activity set is the one all SayKit code sees.
     */
    private static Activity activity;

    public static void setActivity(Activity value) {
        activity = value;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getApplicationContext() {
        return activity.getApplicationContext();
    }

    /**
     * The package's version name, e.g. "1.0.2"; "" when the package can't be read.
     */
    public static String getAppVersion() {
        // A missing package is logged and returns "", so callers always get a string from this
        // path.
        try {
            Context context = getApplicationContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SayKit", "getAppVersion failed: " + e.getMessage());
            return "";
        }
    }
}
