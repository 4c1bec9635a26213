/*
 * Loads the remote config into a static field, first from a cached file or bundled asset keyed by
 * app key and version, then from the network. initRoutine runs initLocal once, guarded by
 * shouldInitLocal, then fetches synchronously and replaces and caches the config only when the
 * response looks like JSON. It sets initialized whether or not the fetch worked. Other classes
 * read config directly; ImpressionLogManager, for example, reads its ping events from it.
 */
package by.pellevan.saykit.managers;

import android.util.Log;

import by.pellevan.saykit.SayKit;
import by.pellevan.saykit.migrants.SayKitLog;
import by.pellevan.saykit.models.RemoteConfig;
import by.pellevan.saykit.services.FileSystemService;
import by.pellevan.saykit.services.InternetReachabilityService;
import by.pellevan.saykit.utils.Utils;

import com.google.gson.Gson;

public class RemoteConfigManager {
    public static boolean shouldInitLocal = true;
    /**
     * Starts as a default object, so readers see a non-null config before any load.
     */
    public static RemoteConfig config = new RemoteConfig();
    public static boolean initialized = false;

    public static void initLocal(String appKey, String appVersion) {
        // Cleared before loading, so initRoutine will not call this again even if the load fails.
        shouldInitLocal = false;
        String fileName = "saykit_" + appKey + "_" + appVersion + ".json";

        try {
            String jsonObjAsString = FileSystemService.getInstance().GetDataFromFile(fileName);

            // A previously downloaded file takes precedence over the asset bundled with the app.
            if (jsonObjAsString.equals("")) {
                jsonObjAsString = FileSystemService.getInstance().GetDataFromAssetFile(fileName);
            }

            if (!jsonObjAsString.equals("")) {
                SayKit.trackEvent("config_loaded", "cached");

                SayKitLog.Log("i", "SayKit", "Success from cached.");
                config = new Gson().fromJson(jsonObjAsString, config.getClass());
                // init() runs after every parse, both here and after a download.
                config.init();

                SayKitLog.SetDebugFlag(config.runtime.debug);
            } else {
                // With neither a cached file nor an asset, the default config stays in place.
                SayKit.trackEventWithoutInit("rcm_initLocal_exception", "no data");
            }
        } catch (Exception e) {
            SayKit.trackEventWithoutInit("rcm_initLocal_exception", e.getMessage());
            Log.e("SayKit", "RemoteConfigManager initLocal exception: " + e.getMessage());
        }
    }

    public static void initRoutine() {
        String configKey = "saykit_" +
                SayKit.GetSayKitConfig().appKey + "_" +
                SayKit.runtimeInfo().version;
        String fileName = configKey + ".json";
        String subUrl = "https://app.config-host.example/config/" + SayKit.GetSayKitConfig().appKey +
                "?version=" + SayKit.runtimeInfo().version +
                "&device_id=" + SayKit.runtimeInfo().idfv +
                "&idfa=" + SayKit.runtimeInfo().idfa +
                "&saykit=" + SayKit.GetVersion();
        // The current timestamp makes each request URL distinct.
        String url = subUrl + "&_=" + Utils.getCurrentTimestamp();

        String log = "Config key is " + configKey;
        SayKitLog.Log("i", "SayKit", log);


        if (shouldInitLocal)
            initLocal(SayKit.GetSayKitConfig().appKey, SayKit.runtimeInfo().version);

        log = "Getting config from " + url;
        SayKitLog.Log("i", "SayKit", log);

        // This call blocks until it returns, so initRoutine should not run on the main thread.
        String jsonObjAsString = InternetReachabilityService.GetDataFromServerSync(url, 5);
        SayKitLog.Log("i", "SayKit", "SayKit: Check gzip data:" + jsonObjAsString);

        // Only a response starting with '{' is parsed; an empty or other response keeps the
        // locally loaded config.
        if (jsonObjAsString.length() > 0 &&
                jsonObjAsString.charAt(0) == '{') {
            SayKit.trackEvent("config_loaded", "network");

            try {
                config = new Gson().fromJson(jsonObjAsString, config.getClass());
                config.init();

                log = "Saving config to " + fileName;
                SayKitLog.Log("i", "SayKit", log);

                // Saved under the same name initLocal reads, and only after parsing succeeds, so a
                // bad response never overwrites the cache.
                FileSystemService.getInstance().SaveDataToFile(fileName, jsonObjAsString);
            } catch (Exception e) {
                SayKit.trackEventWithoutInit("rcm_initRoutine_exception: ",
                        e.getMessage() + " Data size: " + jsonObjAsString.length() + " data: " + jsonObjAsString);
                Log.e("SayKit", "RemoteConfigManager initRoutine exception: " + e.getMessage());
            }
        }

        // Set even when the network load failed, meaning only that the attempt is over.
        initialized = true;
    }
}
