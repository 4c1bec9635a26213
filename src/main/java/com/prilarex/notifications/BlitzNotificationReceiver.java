/*
 * Handles the alarm that BlitzNotificationManager.postNotification schedules, and posts the
 * notification from the intent's extras through BlitzNotificationManager.notify, with no progress
 * bar. This happens only while the app's process is neither foreground nor visible; otherwise the
 * alarm ends with no notification.
 */
package com.prilarex.notifications;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BlitzNotificationReceiver extends BroadcastReceiver {
    private static boolean isInForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills in the importance of this app's own process.
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isInForeground()) {
            // All five string extras must be present, or nothing is posted.
            if (intent.hasExtra(BlitzNotificationManager.KEY_NOTIFICATION_INTENT_ID)
                && intent.hasExtra(BlitzNotificationManager.KEY_NOTIFICATION_INTENT_TITLE)
                && intent.hasExtra(BlitzNotificationManager.KEY_NOTIFICATION_INTENT_TEXT)
                && intent.hasExtra(BlitzNotificationManager.KEY_NOTIFICATION_INTENT_PAYLOAD)
                && intent.hasExtra(BlitzNotificationManager.KEY_NOTIFICATION_INTENT_ACTIVITY)) {
                // Progress 0 of 0 picks the normal channel, and the icon id falls back to the
                // platform's default app icon when the extra is absent.
                BlitzNotificationManager.notify(context,
                        intent.getStringExtra(BlitzNotificationManager.KEY_NOTIFICATION_INTENT_ACTIVITY),
                        intent.getStringExtra(BlitzNotificationManager.KEY_NOTIFICATION_INTENT_ID),
                        intent.getStringExtra(BlitzNotificationManager.KEY_NOTIFICATION_INTENT_TITLE),
                        intent.getStringExtra(BlitzNotificationManager.KEY_NOTIFICATION_INTENT_TEXT),
                        intent.getStringExtra(BlitzNotificationManager.KEY_NOTIFICATION_INTENT_PAYLOAD),
                        0, 0,
                        intent.getIntExtra(BlitzNotificationManager.KEY_NOTIFICATION_INTENT_ICON_ID, android.R.mipmap.sym_def_app_icon));
            }
        }
    }
}
