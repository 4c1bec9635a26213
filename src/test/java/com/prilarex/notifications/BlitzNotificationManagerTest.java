/*
 * Drives the notification manager against Robolectric's shadow notification and alarm services. A
 * zero delay posts at once, on a channel chosen by whether progress is given; a positive delay in
 * seconds sets an elapsed-realtime wakeup alarm whose intent carries the id to
 * BlitzNotificationReceiver; cancelling removes both the alarm and any shown notification. The
 * receiver posts only while this process is not in the foreground, and a tap opens MainActivity
 * with the id and payload that the engine then receives. Each manager is built on a fresh
 * MainActivity from AppLaunch, which also clears the engine's record of calls.
 */
package com.prilarex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;

import com.prilarex.engine.NativeEngine;
import com.soltetra.hustleguys.AppLaunch;
import com.soltetra.hustleguys.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BlitzNotificationManagerTest {
    private Context context;
    private NotificationManager notifications;
    private AlarmManager alarms;

    @Before
    public void services() {
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Each call launches MainActivity anew, so two calls give managers built on different
     * activities.
     */
    private BlitzNotificationManager manager() {
        return new BlitzNotificationManager(AppLaunch.launch().get());
    }

    /**
     * The manager posts with its string id as tag and 0 as numeric id, so this lookup finds it;
     * null means nothing is shown under that id.
     */
    private Notification shown(String id) {
        return shadowOf(notifications).getNotification(id, 0);
    }

    @Test
    public void postsNowSchedulesLaterAndCancels() {
        BlitzNotificationManager manager = manager();
        // The last three numbers are two progress values and a delay in seconds; all zeros post at
        // once on the normal channel.
        manager.postNotification("daily", "Come back", "Your lives are full", "{\"day\":2}", 0, 0, 0);
        Notification now = shown("daily");
        assertEquals("Come back", now.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your lives are full", now.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.prilarex.notifications.normal_id", now.getChannelId());

        // Read before posting so the trigger time can be compared exactly: Robolectric's clock
        // does not advance on its own, so a 90 second delay gives before plus 90000 ms.
        long before = SystemClock.elapsedRealtime();
        manager.postNotification("later", "Later", "Text", "", 0, 0, 90);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(before + 90000, alarm.triggerAtTime);
        Intent delivery = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's saved intent targets the receiver and carries the id under
        // KEY_NOTIFICATION_INTENT_ID, the key the receiver reads.
        assertEquals(BlitzNotificationReceiver.class.getName(), delivery.getComponent().getClassName());
        assertEquals("later", delivery.getStringExtra(BlitzNotificationManager.KEY_NOTIFICATION_INTENT_ID));

        manager.cancelNotification("later");
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // A manager built later still finds and cancels every alarm that was scheduled.
        manager.postNotification("soon", "Soon", "Text", "", 0, 0, 45);
        manager.postNotification("tomorrow", "Tomorrow", "Text", "", 0, 0, 600);
        // Cancel-all also has to clear the daily notification shown at the start of this test,
        // which was never cancelled on its own.
        manager().cancelAllNotifications();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void progressGoesToTheSilentChannelAndANegativeDelayDoesNothing() {
        BlitzNotificationManager manager = manager();
        // A non-zero progress moves the notification to the progress channel, whose sound is
        // expected to be null.
        manager.postNotification("download", "Loading", "Level pack", "", 3, 10, 0);
        assertEquals("com.prilarex.notifications.progress_id", shown("download").getChannelId());
        assertNull(notifications.getNotificationChannel("com.prilarex.notifications.progress_id").getSound());

        // A negative delay is dropped: nothing is shown and no alarm is set.
        manager.postNotification("never", "Never", "Text", "", 0, 0, -5);
        assertNull(shown("never"));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void cancellingANotificationThatItsAlarmPostedRemovesIt() {
        BlitzNotificationManager manager = manager();
        manager.postNotification("chest", "Chest", "Ready", "", 0, 0, 60);
        Intent delivery = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The receiver looks at this process's importance; cached counts as not in front, so it
        // posts.
        shadowOf(activityManager).setProcesses(List.of(process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)));
        new BlitzNotificationReceiver().onReceive(context, delivery);
        assertEquals("Chest", shown("chest").extras.getString(Notification.EXTRA_TITLE));

        // Cancelling must remove a notification the receiver already posted, not only a pending
        // alarm.
        manager.cancelNotification("chest");

        assertNull(shown("chest"));
    }

    /**
     * Uses this process's pid, since that is the entry the receiver's importance check has to
     * find.
     */
    private static ActivityManager.RunningAppProcessInfo process(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.importance = importance;
        return info;
    }

    @Test
    public void theReceiverPostsOnlyWhenTheAppIsNotInFront() {
        manager().postNotification("gift", "Gift", "Open it", "g", 0, 0, 30);
        Intent delivery = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        shadowOf(activityManager).setProcesses(List.of(process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        new BlitzNotificationReceiver().onReceive(context, delivery);
        assertNull(shown("gift"));

        shadowOf(activityManager).setProcesses(List.of(process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)));
        // An intent carrying only the id, without the rest of what the alarm saved, is expected to
        // post nothing even with the app in the background.
        new BlitzNotificationReceiver().onReceive(context, new Intent().putExtra(BlitzNotificationManager.KEY_NOTIFICATION_INTENT_ID, "gift"));
        assertNull(shown("gift"));
        new BlitzNotificationReceiver().onReceive(context, delivery);
        assertEquals("Open it", shown("gift").extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void tapsReachTheEngineAtStartAndOnNewIntents() {
        Intent tap = new Intent(context, MainActivity.class)
                .putExtra(BlitzNotificationManager.KEY_NOTIFICATION_ID, "daily")
                .putExtra(BlitzNotificationManager.KEY_NOTIFICATION_PAYLOAD, "{\"day\":2}");
        ActivityController<MainActivity> controller = AppLaunch.launch(tap);
        // The click is expected in the engine's record once a manager exists for the activity that
        // the tap launched.
        new BlitzNotificationManager(controller.get());
        assertTrue(NativeEngine.calls.contains("onNotificationClick(daily, {\"day\":2})"));

        // A new intent reaches the engine only if it carries a notification id; a missing payload
        // arrives as null and the plain intent adds no call.
        controller.newIntent(new Intent(context, MainActivity.class).putExtra(BlitzNotificationManager.KEY_NOTIFICATION_ID, "chest"));
        controller.newIntent(new Intent(context, MainActivity.class));
        assertEquals(List.of("onNotificationClick(daily, {\"day\":2})", "onNotificationClick(chest, null)"),
                NativeEngine.calls.stream().filter(call -> call.startsWith("onNotificationClick")).collect(Collectors.toList()));
    }

    @Test
    public void aTappedNotificationOpensTheActivityWithItsIdAndPayload() {
        manager().postNotification("daily", "Come back", "Text", "p", 0, 0, 0);
        Intent open = shadowOf(shown("daily").contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("daily", open.getStringExtra(BlitzNotificationManager.KEY_NOTIFICATION_ID));
        assertEquals("p", open.getStringExtra(BlitzNotificationManager.KEY_NOTIFICATION_PAYLOAD));
    }
}
