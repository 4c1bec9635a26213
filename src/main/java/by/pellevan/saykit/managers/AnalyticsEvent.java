/*
 * Acts as a static analytics facade that turns game-side calls about levels, stages, chunks,
 * tutorial steps, currency, items and ad offers into events sent through SayKitEvents. It keeps
 * state for the whole process: the last level and currency balances (cached here and persisted in
 * PlayerPrefs), start timestamps used to compute durations, the open chunk, and the tutorial
 * history. Most public methods pass through a chain of overloads into the eight-argument
 * trackEvent. That method drops every event until RuntimeInfoManager is initialized, then adds the
 * device fields and the current level and balances. init should run first so the tutorial state
 * and launch counter are loaded. Level, extra and stage results also close any open chunk.
 */
package by.pellevan.saykit.managers;

import android.os.Bundle;

import by.pellevan.saykit.SayKit;
import by.pellevan.saykit.migrants.SayKitEvents;
import by.pellevan.saykit.migrants.SayKitLog;
import by.pellevan.saykit.models.SourceType;
import by.pellevan.saykit.utils.PlayerPrefs;
import by.pellevan.saykit.utils.Utils;

import com.google.gson.Gson;

import java.util.HashMap;

public class AnalyticsEvent {
    private static final String SAYKIT_ANALYTIC_HCURRENCY = "SAYKIT_ANALYTIC_HCURRENCY";
    private static final String SAYKIT_ANALYTIC_LEVEL = "SAYKIT_ANALYTIC_LEVEL";
    private static final String SAYKIT_ANALYTIC_SCURRENCY = "SAYKIT_ANALYTIC_SCURRENCY";
    private static final String SAYKIT_ANALYTIC_START_COUNT = "SAYKIT_ANALYTIC_START_COUNT";
    private static final String SAYKIT_TUTORIAL_HISTORY = "SAYKIT_TUTORIAL_HISTORY";
    private static final String SAYKIT_TUTORIAL_STEP = "SAYKIT_TUTORIAL_STEP";
    /**
     * Cached values where zero or below means not loaded yet, so the getters read them from
     * PlayerPrefs on demand.
     */
    static int _hcurrency;
    static int _level;
    static int _scurrency;
    private static int _startCount;
    /**
     * Describes the open chunk; after it is closed the number and timestamp are reset to -1, and a
     * value of zero or below means no chunk is open.
     */
    static String chunkName = "";
    static int chunkSequenceNumber;
    static int chunkTimestamp;
    /**
     * Set the first time available memory is tracked, so total memory is reported once per
     * process.
     */
    static boolean totalMemoryTracked = false;
    /**
     * Each start time is paired with the id it was started for; a finish call reports a duration
     * only when its id matches, and 0 otherwise.
     */
    static int levelTimestamp = 0;
    static int levelTimestampId = 0;
    static int levelExtraTimestamp = 0;
    static String levelExtraTimestampId = "";
    static int levelStageTimestamp = 0;
    static int levelStageTimestampId = 0;
    /**
     * Holds the persisted history of "group_step, " keys and the running step count used by
     * trackTutorialStep.
     */
    public static String tutorialHistory = "";
    public static int tutorialStep = 0;
    /**
     * The minimum gap, in Utils.getCurrentTimestamp units, between two offer events for the same
     * placement name.
     */
    private static int _trackOfferDelay = 5;
    /**
     * Because of the lazy check, a stored level of 0 is read from PlayerPrefs again on every call.
     */
    static int getLevel() {
        if (_level <= 0) {
            _level = PlayerPrefs.GetInt(SAYKIT_ANALYTIC_LEVEL);
        }
        return _level;
    }

    /**
     * Compares with the in-memory cache rather than the stored value, so the first set after
     * launch can write even when the stored value is the same.
     */
    static void setLevel(int level) {
        if (level != _level) {
            PlayerPrefs.SetInt(SAYKIT_ANALYTIC_LEVEL, level);
        }
        _level = level;
    }

    static int getHCurrency() {
        if (_hcurrency <= 0) {
            _hcurrency = PlayerPrefs.GetInt(SAYKIT_ANALYTIC_HCURRENCY);
        }
        return _hcurrency;
    }

    static void setHCurrency(int hcurrency) {
        if (hcurrency != _hcurrency) {
            PlayerPrefs.SetInt(SAYKIT_ANALYTIC_HCURRENCY, hcurrency);
        }
        _hcurrency = hcurrency;
    }

    static int getSCurrency() {
        if (_scurrency <= 0) {
            _scurrency = PlayerPrefs.GetInt(SAYKIT_ANALYTIC_SCURRENCY);
        }
        return _scurrency;
    }

    static void setSCurrency(int scurrency) {
        if (scurrency != _scurrency) {
            PlayerPrefs.SetInt(SAYKIT_ANALYTIC_SCURRENCY, scurrency);
        }
        _scurrency = scurrency;
    }

    /**
     * Loads the tutorial state and increments the launch counter before the write; for example, a
     * stored 4 becomes 5 and 5 is saved.
     */
    public static void init(String appKey, String deviceId, String idfv, int segment) {
        tutorialHistory = PlayerPrefs.GetString(SAYKIT_TUTORIAL_HISTORY);
        tutorialStep = PlayerPrefs.GetInt(SAYKIT_TUTORIAL_STEP);

        _startCount = PlayerPrefs.GetInt(SAYKIT_ANALYTIC_START_COUNT);
        PlayerPrefs.SetInt(SAYKIT_ANALYTIC_START_COUNT, ++_startCount);

        SayKitEvents.init(appKey, deviceId, idfv, segment);
    }

    public static void trackLevelStarted(String name, int level) {
        trackLevelStarted(name, level, 0, "");
    }

    /**
     * Sets the level before tracking so the appended current level is already the new one. The
     * level is sent only through that field, because the levelId slot is passed as 0.
     */
    public static void trackLevelStarted(String name, int level, int value, String text) {
        AnalyticsEvent.setLevel(level);

        levelTimestampId = level;
        levelTimestamp = Utils.getCurrentTimestamp();

        trackTagEvent("level_started", name, 0, value, text);
    }

    public static void trackLevelCompleted(String name, int level, int score) {
        trackLevelCompleted(name, level, score, 0, "");
    }

    /**
     * The duration goes in the levelId slot, score in value, and value in category. For example, a
     * start of level 3 at 100 and a finish of level 3 at 145 gives 45; a finish of level 4 gives
     * 0. The open chunk is then closed as completed.
     */
    public static void trackLevelCompleted(String name, int level, int score, int value, String text) {
        AnalyticsEvent.setLevel(level);

        int timestamp = Utils.getCurrentTimestamp() - levelTimestamp;
        trackTagEvent("level_completed", name, levelTimestampId != level ? 0 : timestamp, score, value, text, "");
        trackChunkCompleted();
    }

    public static void trackLevelFailed(String name, int level, int score) {
        trackLevelFailed(name, level, score, "", 0, "");
    }

    public static void trackLevelFailed(String name, int level, int score, String text) {
        trackLevelFailed(name, level, score, text, 0, "");
    }

    /**
     * Works like completion, but textPayload is sent as data and the open chunk is closed as
     * failed.
     */
    public static void trackLevelFailed(String name, int level, int score, String text, int value, String textPayload) {
        AnalyticsEvent.setLevel(level);

        int timestamp = Utils.getCurrentTimestamp() - levelTimestamp;
        trackTagEvent("level_failed", name, levelTimestampId != level ? 0 : timestamp, score, value, text, textPayload);
        trackChunkFailed();
    }

    /**
     * Extra levels are matched by name instead of by number.
     */
    public static void trackLevelExtraStarted(String name) {
        levelExtraTimestampId = name;
        levelExtraTimestamp = Utils.getCurrentTimestamp();

        trackTagEvent("level_extra_started", name,0,0);
    }

    public static void trackLevelExtraCompleted(String name, int score) {
        int timestamp = Utils.getCurrentTimestamp() - levelExtraTimestamp;
        trackTagEvent("level_extra_completed", name, !levelExtraTimestampId.equals(name) ? 0 : timestamp, score);
        trackChunkCompleted();
    }

    public static void trackLevelExtraFailed(String name, int score) {
        int timestamp = Utils.getCurrentTimestamp() - levelExtraTimestamp;
        trackTagEvent("level_extra_failed", name, !levelExtraTimestampId.equals(name) ? 0 : timestamp, score);
        trackChunkFailed();
    }

    /**
     * The stage number goes in the category slot of the event.
     */
    public static void trackStageStarted(String name, int stage) {
        levelStageTimestampId = stage;
        levelStageTimestamp = Utils.getCurrentTimestamp();

        trackTagEvent("level_stage_started", name, 0, 0, stage);
    }

    public static void trackStageCompleted(String name, int stage, int score) {
        int timestamp = Utils.getCurrentTimestamp() - levelStageTimestamp;
        trackTagEvent("level_stage_completed", name, levelStageTimestampId != stage ? 0 : timestamp, score, stage);
        trackChunkCompleted();
    }

    public static void trackStageFailed(String name, int stage, int score) {
        int timestamp = Utils.getCurrentTimestamp() - levelStageTimestamp;
        trackTagEvent("level_stage_failed", name, levelStageTimestampId != stage ? 0 : timestamp, score, stage);
        trackChunkFailed();
    }

    public static void trackChunkStarted(String name, int chunk) { trackChunkStarted(name, chunk, null); }

    /**
     * Replaces any chunk that is still open without reporting it. A null payload is sent as an
     * empty string, any other as Gson JSON.
     */
    public static void trackChunkStarted(String name, int chunk, HashMap<String, Object> payload) {
        chunkTimestamp = Utils.getCurrentTimestamp();
        chunkSequenceNumber = chunk;
        chunkName = name;
        String json = payload != null ? new Gson().toJson(payload) : "";
        trackEvent("chunk_started", chunkSequenceNumber, 0, chunkName, 0, 0, json);
    }

    /**
     * Sends the payload string unchanged instead of converting it to JSON.
     */
    public static void trackChunkStartedWithString(String name, int chunk, String payload) {
        chunkTimestamp = Utils.getCurrentTimestamp();
        chunkSequenceNumber = chunk;
        chunkName = name;
        trackEvent("chunk_started", chunkSequenceNumber, 0, chunkName, 0, 0, payload);
    }

    public static void trackChunkCompleted() { trackChunkCompleted(null); }

    /**
     * Does nothing if no chunk is open, which covers a chunk that was never started, one already
     * closed, or one started with a number of 0 or below. Resetting to -1 afterwards means a
     * second completion, or a level result that closes chunks, sends nothing.
     */
    public static void trackChunkCompleted(HashMap<String, Object> result) {
        if (chunkSequenceNumber <= 0 || chunkTimestamp <= 0) {
            return;
        }
        int timestamp = Utils.getCurrentTimestamp() - chunkTimestamp;
        String json = result != null ? new Gson().toJson(result) : "";
        trackEvent("chunk_completed", chunkSequenceNumber, timestamp, chunkName, 0, 0, json);
        chunkSequenceNumber = -1;
        chunkTimestamp = -1;
    }

    /**
     * Works like trackChunkCompleted but sends the result string unchanged.
     */
    public static void trackChunkCompletedWithString(String result) {
        if (chunkSequenceNumber <= 0 || chunkTimestamp <= 0) {
            return;
        }
        int timestamp = Utils.getCurrentTimestamp() - chunkTimestamp;
        trackEvent("chunk_completed", chunkSequenceNumber, timestamp, chunkName, 0, 0, result);
        chunkSequenceNumber = -1;
        chunkTimestamp = -1;
    }

    public static void trackChunkFailed() { trackChunkFailed(null); }

    /**
     * Uses the same open-chunk guard and reset as completion, but the event is chunk_failed.
     */
    public static void trackChunkFailed(HashMap<String, Object> result) {
        if (chunkSequenceNumber <= 0 || chunkTimestamp <= 0) {
            return;
        }
        int timestamp = Utils.getCurrentTimestamp() - chunkTimestamp;
        String json = result != null ? new Gson().toJson(result) : "";
        trackEvent("chunk_failed", chunkSequenceNumber, timestamp, chunkName, 0, 0, json);
        chunkSequenceNumber = -1;
        chunkTimestamp = -1;
    }

    /**
     * Works like trackChunkFailed but sends the result string unchanged.
     */
    public static void trackChunkFailedWithString(String result) {
        if (chunkSequenceNumber <= 0 || chunkTimestamp <= 0) {
            return;
        }
        int timestamp = Utils.getCurrentTimestamp() - chunkTimestamp;
        trackEvent("chunk_failed", chunkSequenceNumber, timestamp, chunkName, 0, 0, result);
        chunkSequenceNumber = -1;
        chunkTimestamp = -1;
    }

    public static void trackTutorialStep(String group, String step) {
        String key = group + "_" + step;
        // A group and step pair is reported once across launches, because the history string is
        // persisted. Keys are matched whole, so "up_1" is not taken for the end of "setup_1".
        if (!(", " + tutorialHistory).contains(", " + key + ", ")) {
            // The pre-increment makes the step count start at 1 and puts it in the levelId slot.
            // For example, with history "intro_1, " and step 1, the new key intro_2 is sent with 2
            // and the history becomes "intro_1, intro_2, ".
            AnalyticsEvent.trackEvent("tutorial_step", ++tutorialStep, 0, group, 0, 0, step);
            tutorialHistory += key + ", ";
            PlayerPrefs.SetString(SAYKIT_TUTORIAL_HISTORY, tutorialHistory);
            PlayerPrefs.SetInt(SAYKIT_TUTORIAL_STEP, tutorialStep);
        }
    }

    /**
     * Caches balance plus value as the new soft balance before sending, so the appended currency
     * is 130 for balance 100 and value 30. The event itself carries value 30 and the balance of
     * 100 from before the change.
     */
    public static void trackSoftIncome(String name, int value, int balance, String text) {
        setSCurrency(balance + value);
        trackEvent(name, value, balance, text);
    }

    /**
     * Caches balance minus value; for example, balance 100 and value 30 stores 70.
     */
    public static void trackSoftOutcome(String name, int value, int balance, String text) {
        setSCurrency(balance - value);
        trackEvent(name, value, balance, text);
    }

    public static void trackHardIncome(String name, int value, int balance, String text) {
        setHCurrency(balance + value);
        trackEvent(name, value, balance, text);
    }

    public static void trackHardOutcome(String name, int value, int balance, String text) {
        setHCurrency(balance - value);
        trackEvent(name, value, balance, text);
    }

    public static void trackItem(String name) {
        trackEvent("item", name);
    }

    /**
     * The category goes in the levelId slot, the converted source type in value, the item name in
     * text, and the JSON result in data.
     */
    public static void trackItem(String item, int category, SourceType sourceType, HashMap<String, Object> result) {
        String json = result != null ? new Gson().toJson(result) : "";
        trackEvent("item", category, Utils.SourceTypeToInt(sourceType), item, 0, 0, json);
    }

    public static void trackItem(String item, int category, SourceType sourceType, String result) {
        trackEvent("item", category, Utils.SourceTypeToInt(sourceType), item, 0, 0, result);
    }

    public static void trackItemLoss(String item, int category, SourceType sourceType, HashMap<String, Object> result) {
        String json = result != null ? new Gson().toJson(result) : "";
        trackEvent("item_loss", category, Utils.SourceTypeToInt(sourceType), item, 0, 0, json);
    }

    public static void trackItemLoss(String item, int category, SourceType sourceType, String result) {
        trackEvent("item_loss", category, Utils.SourceTypeToInt(sourceType), item, 0, 0, result);
    }

    /**
     * Each of these convenience overloads fills the missing fields with 0 or an empty string and
     * passes the call on toward the eight-argument trackEvent.
     */
    public static void trackEvent(String eventName) {
        trackEvent(eventName, 0, 0, "");
    }

    public static void trackEvent(String eventName, int value) {
        trackEvent(eventName, value, 0, "");
    }

    public static void trackEvent(String eventName, int value, int second_value) {
        trackEvent(eventName, value, second_value, "");
    }

    public static void trackEvent(String eventName, int levelId, int value, String text) {
        trackEvent(eventName, levelId, value, text, 0,0,"","");
    }

    public static void trackEvent(String eventName, int levelId, int value, String text, int category, int subcategory, String data) {
        trackEvent(eventName, levelId, value, text, category,subcategory, data, "");
    }

    /**
     * The tag-event overloads put the tag in the final argument and leave the text empty unless an
     * overload supplies it.
     */
    public static void trackTagEvent(String eventName, String tag, int levelId, int value) {
        trackEvent(eventName, levelId, value, "",0,0,"",tag);
    }

    public static void trackTagEvent(String eventName, String tag, int levelId, int value, int category) {
        trackEvent(eventName, levelId, value, "",category,0,"",tag);
    }

    public static void trackTagEvent(String eventName, String tag, int levelId, int value, String text) {
        trackEvent(eventName, levelId, value, text, 0,0,"",tag);
    }

    public static void trackTagEvent(String eventName, String tag, int levelId, int value, int category, String text, String data) {
        trackEvent(eventName, levelId, value, text, category,0,data,tag);
    }

    public static void trackEvent(String eventName, String text) {
        trackEvent(eventName, 0, 0, text);
    }

    public static void trackEvent(String eventName, String text, String textPayload) {
        trackEvent(eventName, 0, 0, text, 0,0,textPayload);
    }

    /**
     * Every tracked event reaches this point. It is silently dropped before initialization. The
     * segment is read from remote config at send time, and the level and balance getters can hit
     * PlayerPrefs.
     */
    public static void trackEvent(String eventName, int levelId, int value, String text, int category, int subcategory, String data, String tag) {
        if (!RuntimeInfoManager.initialized) {
            return;
        }
        int segment = SayKit.remoteConfig().runtime.segment;
        SayKitEvents.trackFull(
                SayKit.GetSayKitConfig().appKey,
                SayKit.runtimeInfo().idfa, SayKit.runtimeInfo().idfv,
                SayKit.runtimeInfo().deviceOs, SayKit.runtimeInfo().deviceModel,
                SayKit.runtimeInfo().version, segment,
                eventName, levelId, value, text, category, subcategory, data, tag,
                getLevel(), getSCurrency(), getHCurrency()
        );
    }

    public static void trackRewardedOffer(String name) {
        checkOffer(name, _trackRewardedDictionary, true);
    }

    public static void trackInterstitialOffer(String name) {
        checkOffer(name, _trackInterstitialDictionary, false);
    }

    /**
     * Sends the offer on the first sighting of a name, or once the delay has passed since the last
     * sent offer. With a delay of 5: an offer at 100 is sent, one at 103 is skipped without moving
     * the window, and one at 105 is sent.
     */
    private static void checkOffer(String name, HashMap<String, Integer> dictionary, boolean rewarded) {
        Integer value = dictionary.get(name);
        if (value != null) {
            if (Utils.getCurrentTimestamp() - value >= _trackOfferDelay) {
                dictionary.put(name, Utils.getCurrentTimestamp());
                trackOffer(name, rewarded);
            }
        } else {
            dictionary.put(name, Utils.getCurrentTimestamp());
            trackOffer(name, rewarded);
        }
    }

    /**
     * The first value is availability for the named placement, the second is whether the ads
     * manager holds any ad of that kind, each as 1 or 0.
     */
    private static void trackOffer(String name, boolean rewarded) {
        if (rewarded) {
            trackEvent("rewarded_offer", SayKit.isRewardedAvailable(name) ? 1 : 0, AdsManager.getInstance().hasRewarded() ? 1 : 0, name);
        } else {
            trackEvent("interstitial_offer", SayKit.isInterstitialAvailable(name) ? 1 : 0, AdsManager.getInstance().hasInterstitial() ? 1 : 0, name);
        }
    }

    /**
     * Maps each placement name to the time of its last sent offer; the maps live in memory only
     * and grow with each distinct name.
     */
    private static HashMap<String, Integer> _trackRewardedDictionary = new HashMap<>();
    private static HashMap<String, Integer> _trackInterstitialDictionary = new HashMap<>();

    public static void trackApplicationLoadDuration(int start) {
        // Reads the start count from PlayerPrefs, so after init it is the already-incremented
        // value for this launch.
        trackEvent("app_loaded", Utils.getCurrentTimestamp() - start, PlayerPrefs.GetInt(SAYKIT_ANALYTIC_START_COUNT));
    }

    public static void trackSayKitLoadDuration() {}

    /**
     * Each Firebase and Facebook forwarder is a no-op before initialization.
     */
    public static void trackFirebaseEvent(String eventType, String eventName) {
        if (!RuntimeInfoManager.initialized) {
            return;
        }
        SayKitEvents.trackFirebaseEvent(eventType, eventName);
    }

    public static void trackFirebaseEventWithValue(String eventType, float value) {
        if (!RuntimeInfoManager.initialized) {
            return;
        }
        SayKitEvents.trackFirebaseEventWithValue(eventType, value);
    }

    public static void trackFullFirebaseEvent(String eventType, float value, Bundle bundle) {
        if (!RuntimeInfoManager.initialized) {
            return;
        }
        // Exceptions from the SDK call are logged and swallowed so they do not reach the caller.
        try {
            SayKitEvents.trackFullFirebaseEvent(eventType, value, bundle);
        } catch (Exception e) {
            SayKitLog.Log("e", "SayKit", "trackFullFirebaseEvent:" + e.getMessage());
        }
    }

    public static void setCrashlyticsParam(String key, String value) {
        if (!RuntimeInfoManager.initialized) {
            return;
        }
        SayKitEvents.setCrashlyticsParam(key, value);
    }

    public static void trackFacebookEvent(String name, String value) {
        if (!RuntimeInfoManager.initialized) {
            return;
        }
        SayKitEvents.trackFacebookEvent(name, value);
    }

    public static void trackFullFacebookEvent(String eventType, float value, Bundle bundle) {
        if (!RuntimeInfoManager.initialized) {
            return;
        }
        try {
            SayKitEvents.trackFullFacebookEvent(eventType, value, bundle);
        } catch (Exception e) {
            SayKitLog.Log("e", "SayKit", "trackFullFacebookEvent:" + e.getMessage());
        }
    }

    /**
     * Skips the initialization check that trackEvent applies. It sends textPayload in the text
     * slot but still reads the remote config and runtime info directly.
     */
    public static void trackEventWithoutInit(String eventName, String textPayload) {
        int segment = SayKit.remoteConfig().runtime.segment;
        SayKitEvents.trackFull(
                SayKit.GetSayKitConfig().appKey,
                SayKit.runtimeInfo().idfa, SayKit.runtimeInfo().idfv,
                SayKit.runtimeInfo().deviceOs, SayKit.runtimeInfo().deviceModel,
                SayKit.runtimeInfo().version, segment,
                eventName, 0, 0, textPayload, 0, 0, "", "",
                getLevel(), getSCurrency(), getHCurrency()
        );
    }

    public static void trackAvailableMemory() {
        if (!RuntimeInfoManager.initialized) {
            return;
        }
        // The flag is set before the call, so total memory is not attempted again even if that
        // call throws.
        if(!totalMemoryTracked){
            totalMemoryTracked = true;
            SayKitEvents.trackTotalMemory();
        }
        SayKitEvents.trackAvailableMemory();
    }
}
