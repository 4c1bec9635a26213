/*
 * Builds studio event records and sends them through one shared OkHttp client. It also forwards
 * named events to Firebase Analytics, Crashlytics and the Facebook app-events logger. trackFull is
 * the only path to the studio endpoint: it merges its arguments with the current session map,
 * serialises them with Gson, logs the JSON and enqueues the POST. The session map is the only
 * shared state, and init swaps it whole. The memory methods read the device's memory figures and
 * report them through AnalyticsEvent.
 */
package by.pellevan.saykit.migrants;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import by.pellevan.saykit.managers.AnalyticsEvent;
import by.pellevan.saykit.utils.ClientProperties;
import by.pellevan.saykit.utils.Utils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The events transport: each event becomes one JSON record that is posted to the studio's events
 * endpoint in the background, and logged. It works before init, which only adds the session values
 * that it is given to the records that follow.
 */
public class SayKitEvents {
    private static final String EVENTS_URL = "https://app.studio.example/events";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Bytes in a megabyte, used to turn ActivityManager byte counts into whole megabytes.
     */
    private static final int MEGABYTE = 1024 * 1024;

    /**
     * One client for every post, so all calls share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Starts as an empty map, which Gson writes as {}, so records built before init carry an empty
     * session; volatile so a record built on any thread sees the map init last published.
     */
    private static volatile Map<String, Object> session = Collections.emptyMap();

    public static void init(String appKey, String deviceId, String idfv, int segment) {
        // The map is filled first and published after, so no record can see a half-filled session.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("app_key", appKey);
        values.put("device_id", deviceId);
        values.put("idfv", idfv);
        values.put("segment", segment);
        session = values;
    }

    public static void trackFull(String appKey, String idfa, String idfv, String os, String model, String version,
                                 int segment, String event, int levelId, int value, String text, int category,
                                 int subcategory, String data, String tag, int level, int scurrency, int hcurrency) {
        // LinkedHashMap keeps insertion order, which becomes the key order of the posted JSON.
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("app_key", appKey);
        record.put("idfa", idfa);
        record.put("idfv", idfv);
        record.put("os", os);
        record.put("model", model);
        record.put("version", version);
        record.put("segment", segment);
        record.put("event", event);
        record.put("level_id", levelId);
        record.put("value", value);
        record.put("text", text);
        record.put("category", category);
        record.put("subcategory", subcategory);
        record.put("data", data);
        record.put("tag", tag);
        record.put("level", level);
        record.put("scurrency", scurrency);
        record.put("hcurrency", hcurrency);
        record.put("timestamp", Utils.getCurrentTimestamp());
        // The session is read once here, so an init that runs meanwhile only affects later
        // records.
        record.put("session", session);
        final String json = new Gson().toJson(record);

        // Logged at the info level, which SayKitLog emits only with its debug flag on; the tests
        // read events back from these lines.
        SayKitLog.Log("i", "SayKitEvents", json);

        Request request = new Request.Builder()
                .url(EVENTS_URL)
                .post(RequestBody.create(JSON, json))
                .build();
        // enqueue returns at once and the callbacks run on OkHttp's threads, so the caller never
        // blocks; a failed or refused post is only logged, never retried.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SayKitLog.Log("w", "SayKitEvents", "Event not sent: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    SayKitLog.Log("w", "SayKitEvents", "Event refused: " + response.code());
                }
                // Closing the response gives its connection back to the pool.
                response.close();
            }
        });
    }

    public static void trackFirebaseEvent(String eventType, String params) {
        Bundle bundle = new Bundle();
        bundle.putString("value", params);
        FirebaseAnalytics.getInstance(ClientProperties.getApplicationContext()).logEvent(eventType, bundle);
    }

    public static void trackFirebaseEventWithValue(String eventType, float value) {
        Bundle bundle = new Bundle();
        bundle.putFloat("value", value);
        FirebaseAnalytics.getInstance(ClientProperties.getApplicationContext()).logEvent(eventType, bundle);
    }

    public static void trackFullFirebaseEvent(String eventType, float value, Bundle bundle) {
        // Copies the caller's bundle so adding "value" leaves it unchanged; a "value" already in
        // it is overwritten, and a null bundle yields one holding only the value.
        Bundle params = bundle != null ? new Bundle(bundle) : new Bundle();
        params.putFloat("value", value);
        FirebaseAnalytics.getInstance(ClientProperties.getApplicationContext()).logEvent(eventType, params);
    }

    public static void setCrashlyticsParam(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void trackFacebookEvent(String name, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        AppEventsLogger.newLogger(ClientProperties.getApplicationContext()).logEvent(name, bundle);
    }

    public static void trackFullFacebookEvent(String eventType, float value, Bundle bundle) {
        // Here the value goes in as the event's value to sum, not as a bundle entry.
        AppEventsLogger.newLogger(ClientProperties.getApplicationContext()).logEvent(eventType, value, bundle);
    }

    public static void trackTotalMemory() {
        // Integer division drops the remainder, e.g. 3,221,225,472 bytes becomes 3072.
        AnalyticsEvent.trackEvent("memory_total", (int) (memoryInfo().totalMem / MEGABYTE));
    }

    public static void trackAvailableMemory() {
        ActivityManager.MemoryInfo info = memoryInfo();
        // Available megabytes, plus 1 when the system reports low memory and 0 otherwise.
        AnalyticsEvent.trackEvent("memory_available", (int) (info.availMem / MEGABYTE), info.lowMemory ? 1 : 0);
    }

    /**
     * Takes its context from ClientProperties, so an activity must already be set.
     */
    private static ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) ClientProperties.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(info);
        return info;
    }
}
