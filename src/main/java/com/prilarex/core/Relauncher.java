/*
 * Restarts the app by scheduling the activity's own launch intent with AlarmManager half a second
 * ahead and then ending the process. FLAG_CANCEL_CURRENT replaces any earlier pending intent with
 * the same request code. If any step throws, the error is logged and the process keeps running.
 */
package com.prilarex.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// Utility to force a quit/relaunch
class Relauncher {
    public static void relaunch(Activity activity) {
        try {
            Intent startIntent = new Intent(activity, activity.getClass());
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 49568, startIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            // RTC uses wall-clock time, hence the currentTimeMillis base plus 500 ms.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);
            System.exit(0);
            }
        catch (Exception ex) {
            Log.e(BlitzActivity.LOG_TAG, String.format("Relaunch failed: %s", ex));
			}
		}
	}
