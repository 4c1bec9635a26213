/*
 * The static notify builds every notification with tag id and number 0, both for immediate posts
 * and when BlitzNotificationReceiver handles a delayed one, so both paths give the same result for
 * an id. Delayed posts travel as intent extras on an AlarmManager alarm whose request code is
 * id.hashCode(), and their ids are stored in private SharedPreferences. Tapping a notification
 * opens the named activity class with id and payload extras, which extractNotificationData reads
 * back from either the launching intent or a new one.
 */
package com.prilarex.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.prilarex.core.BlitzActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Posts, schedules and cancels local notifications and reports taps through onNotificationClick. A
 * tap that launched the activity is kept in the startup fields and reported when the manager is
 * built, and later taps arrive via onNewIntent.
 */
public class BlitzNotificationManager implements BlitzActivity.NewIntentListener {
    /**
     * Extras on the activity intent that a tap opens; an intent counts as coming from a
     * notification only when the id extra is present.
     */
    public static final String KEY_NOTIFICATION_ID =            "com.prilarex.notifications.id";
    public static final String KEY_NOTIFICATION_PAYLOAD =       "com.prilarex.notifications.payload";

    /**
     * Extras carried from postNotification to the receiver; the receiver posts only when the five
     * string extras are all present, and the icon id falls back to a default.
     */
    public static final String KEY_NOTIFICATION_INTENT_ID =     "com.prilarex.notifications.intent_id";
    public static final String KEY_NOTIFICATION_INTENT_TITLE =  "com.prilarex.notifications.intent_title";
    public static final String KEY_NOTIFICATION_INTENT_TEXT =   "com.prilarex.notifications.intent_text";
    public static final String KEY_NOTIFICATION_INTENT_PAYLOAD ="com.prilarex.notifications.intent_payload";
    public static final String KEY_NOTIFICATION_INTENT_ACTIVITY ="com.prilarex.notifications.activity";
    public static final String KEY_NOTIFICATION_INTENT_ICON_ID = "com.prilarex.notifications.intent_icon_id";

    /**
     * Preferences file and the key under which the ids of scheduled alarms are stored as a string
     * set.
     */
    private static final String PREFERENCES_NAME =              "com.prilarex.notifications";
    private static final String KEY_SCHEDULED_IDS =             "com.prilarex.notifications.scheduled_ids";

    private BlitzActivity activity;

    /**
     * Set only when the launching intent carried a notification id, and null otherwise.
     */
    private String startupNotificationId;
    private String startupNotificationPayload;
    private int iconResourceId;

    public BlitzNotificationManager(Object activity) {
        // The parameter is typed Object and checked at run time, so anything other than a
        // BlitzActivity throws at construction.
        if (!(activity instanceof BlitzActivity)) {
            throw new RuntimeException("Expected BlitzActivity instance");
        }

        this.activity = (BlitzActivity)activity;
        this.activity.registerNewIntentListener(this);

        // A tap that launched the activity is reported to native code during construction, before
        // the icon is chosen.
        Pair<String, String> data = extractNotificationData(this.activity.getIntent());
        if (data != null) {
            startupNotificationId = data.first;
            startupNotificationPayload = data.second;
            onNotificationClick(startupNotificationId, startupNotificationPayload);
        }

        // getIdentifier returns 0 when the app has no drawable of that name, and the platform's
        // default app icon is used then.
        int resource = this.activity.getResources().getIdentifier("ic_notification_icon", "drawable", this.activity.getPackageName());
        if (resource != 0) {
            iconResourceId = resource;
        }
        else {
            iconResourceId = android.R.mipmap.sym_def_app_icon;
        }
    }

    void shutdown() {
        // After this, new intents no longer reach onNewIntent, so later taps go unreported.
        activity.unregisterNewIntentListener(this);
    }

    // Implements BlitzActivity.NewIntentListener interface

    @Override
    public void onNewIntent(Intent intent) {
        // Intents without a notification id are ignored.
        Pair<String, String> data = extractNotificationData(intent);
        if (data != null) {
            onNotificationClick(data.first, data.second);
        }
    }

    // Notifications

    public static native void onNotificationClick(String id, String payload);

    public void postNotification(String id, String title, String text, String payload, int progress, int maxProgress, long delayInSec) {
        // The activity class travels as a name, so notify can rebuild the tap intent by reflection
        // even when run from the receiver with no manager.
        final String activityName = activity.getClass().getName();

        // delayInSec chooses the path: 0 posts now, a positive value schedules, and a negative
        // value does nothing.
        if (delayInSec == 0) {
            notify(activity, activityName, id, title, text, payload, progress, maxProgress, iconResourceId);
        }
        else if (delayInSec > 0) {
            Intent intent = new Intent(activity, BlitzNotificationReceiver.class)
                    .putExtra(KEY_NOTIFICATION_INTENT_ID, id)
                    .putExtra(KEY_NOTIFICATION_INTENT_TITLE, title)
                    .putExtra(KEY_NOTIFICATION_INTENT_TEXT, text)
                    .putExtra(KEY_NOTIFICATION_INTENT_PAYLOAD, payload)
                    .putExtra(KEY_NOTIFICATION_INTENT_ACTIVITY, activityName)
                    .putExtra(KEY_NOTIFICATION_INTENT_ICON_ID, iconResourceId);

            // With request code id.hashCode() each id gets its own PendingIntent, so posting the
            // same id again updates the extras (FLAG_UPDATE_CURRENT) and the new alarm replaces
            // the earlier one.
            final PendingIntent pending = PendingIntent.getBroadcast(activity, id.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            final AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // For example delayInSec 90 fires 90000 ms after the current elapsed-realtime
                // clock, which keeps counting in sleep; the WAKEUP type wakes the device to
                // deliver it.
                final long interval = delayInSec * 1000;
                final long timeInMillis = SystemClock.elapsedRealtime() + interval;

                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeInMillis, pending);
            }

            // The id is kept in preferences, so that cancelAllNotifications finds its alarm, also
            // after the app restarts.
            final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            // The stored set is copied before adding, since the set returned by getStringSet must
            // not be changed in place; posting an id twice stores it once.
            final Set<String> ids = new HashSet<>(preferences.getStringSet(KEY_SCHEDULED_IDS, Collections.<String>emptySet()));
            ids.add(id);
            preferences.edit().putStringSet(KEY_SCHEDULED_IDS, ids).apply();
        }
    }

    public void cancelNotification(String id) {
        Intent intent = new Intent(activity, BlitzNotificationReceiver.class);

        // The intent has no extras yet still finds the scheduled one, because the lookup ignores
        // extras and matches component and request code; FLAG_NO_CREATE returns null instead of
        // creating one when nothing matches.
        final PendingIntent pending = PendingIntent.getBroadcast(activity, id.hashCode(), intent,
                PendingIntent.FLAG_NO_CREATE);

        // A pending alarm is cancelled, and so is the shown notification: the alarm's
        // PendingIntent still exists after it fired and posted it.
        if (pending != null) {
            final AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pending);
            }
        }
        // Tag id with number 0 is the pair notify posts under, and the call does nothing if no
        // such notification is shown.
        NotificationManagerCompat.from(activity).cancel(id, 0);
    }

    public void cancelAllNotifications() {
        Intent intent = new Intent(activity, BlitzNotificationReceiver.class);

        // Finds only a broadcast PendingIntent made with request code 0.
        final PendingIntent pending = PendingIntent.getBroadcast(activity, 0, intent,
                PendingIntent.FLAG_NO_CREATE);

        if (pending != null) {
            final AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pending);
            }
        }
        // Each alarm that postNotification scheduled is cancelled as cancelNotification does, and
        // then forgotten.
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        for (String id : preferences.getStringSet(KEY_SCHEDULED_IDS, Collections.<String>emptySet())) {
            cancelNotification(id);
        }
        // The key is removed once the loop has run, and ids scheduled later are stored afresh.
        preferences.edit().remove(KEY_SCHEDULED_IDS).apply();
        // Every shown notification goes too.
        NotificationManagerCompat.from(activity).cancelAll();
    }

    /**
     * Static and taking a Context, so the receiver can call it without a manager instance.
     */
    public static void notify(Context context, final String activityClassName, final String id, final String title,
                              final String text, final String payload, int progress, int maxProgress, int iconResId) {
        final String[] channelIds = {"com.prilarex.notifications.normal_id", "com.prilarex.notifications.progress_id"};
        final String[] channelNames = {"com.prilarex.notifications.normal", "com.prilarex.notifications.progress"};

        // maxProgress 0 picks the normal channel and any other value the silent progress channel;
        // for example progress 30 with maxProgress 100 shows a bar at 30 percent, while 0 and 0
        // show no bar.
        final int index = (maxProgress == 0 ? 0 : 1);
        final String channelId = channelIds[index];
        final String channelName = channelNames[index];

        try {
            // If the class cannot be loaded, the exception is swallowed and nothing is posted.
            Class<?> classType = Class.forName(activityClassName);
            Intent intent = new Intent(context, classType)
                    .putExtra(KEY_NOTIFICATION_ID, id)
                    .putExtra(KEY_NOTIFICATION_PAYLOAD, payload);

            // Request code id.hashCode() keeps each id's tap intent apart, so each notification
            // delivers its own id and payload; FLAG_UPDATE_CURRENT refreshes the payload when the
            // same id is posted again.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, id.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Channels exist only from Android 8.0 on; creating a channel that already exists
            // keeps its first sound and importance, so the silent progress setting lasts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                if (index == 1) {
                    channel.setSound(null, null);
                }

                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(iconResId)
                    .setColor(Color.BLACK)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setProgress(maxProgress, progress, false)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            // Before channels, sound is set on each notification, so the progress path silences it
            // here.
            if (index == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setSound(null);
            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // A later notify with the same id replaces this notification in place, which is how
            // repeated progress posts update one bar.
            notificationManager.notify(id, 0, builder.build());
        }
        catch (ClassNotFoundException ignore) {
        }
    }

    // Internal

    private Pair<String, String> extractNotificationData(Intent intent) {
        // Returns null unless the intent carries a notification id; the payload may be null.
        if (intent != null) {
            final String id = intent.getStringExtra(KEY_NOTIFICATION_ID);
            if (id != null) {
                final String payload = intent.getStringExtra(KEY_NOTIFICATION_PAYLOAD);
                return new Pair<>(id, payload);
            }
        }

        return null;
    }
}
