/*
 * Static entry point that starts the SDK and then forwards game calls to the ad, analytics,
 * storage and platform managers. The first init call moves the state to Platform and hands the
 * work to the executor. That thread prepares the local managers and then blocks in initRoutine,
 * which polls every 100 ms and moves through the stages in InitState order. Along the way it
 * copies runtime info and remote config out of their managers into static fields, which the public
 * getters and the localization methods read. The ad and analytics init routines are started only
 * in the IDFA stage. Once the state reaches Done, the stored init listener is called.
 */
package by.pellevan.saykit;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import by.pellevan.saykit.listeners.ISayKitInitListener;
import by.pellevan.saykit.listeners.ISayKitInterstitialListener;
import by.pellevan.saykit.listeners.ISayKitRewardedListener;
import by.pellevan.saykit.managers.AdsManager;
import by.pellevan.saykit.managers.AnalyticsEvent;
import by.pellevan.saykit.managers.AttributionManager;
import by.pellevan.saykit.managers.ImpressionLogManager;
import by.pellevan.saykit.managers.PlatformManager;
import by.pellevan.saykit.managers.RemoteConfigManager;
import by.pellevan.saykit.managers.RuntimeInfoManager;
import by.pellevan.saykit.managers.StorageManager;
import by.pellevan.saykit.migrants.SayKitLog;
import by.pellevan.saykit.models.RemoteConfig;
import by.pellevan.saykit.models.RuntimeInfo;
import by.pellevan.saykit.models.SayKitConfig;
import by.pellevan.saykit.models.SourceType;
import by.pellevan.saykit.services.ExecutorService;
import by.pellevan.saykit.services.FPSCounterService;
import by.pellevan.saykit.services.InternetReachabilityService;
import by.pellevan.saykit.utils.ClientProperties;
import by.pellevan.saykit.utils.Device;

import java.util.HashMap;

@SuppressWarnings({"unchecked"})
public class SayKit {
    // Lock held while each pass of initRoutine reads and advances the stage; wait(100) on it is
    // the 100 ms pause between passes.
    private final static Object _initRoutineMonitor = new Object();
    // Starts as a default instance. init() replaces it with the local config, and the RemoteConfig
    // stage replaces it again, so gameConfig and the localization methods see whichever of these
    // is current at call time.
    private static RemoteConfig _remoteConfig = new RemoteConfig();
    // Replaced with the manager's result when the Platform stage sees RuntimeInfoManager
    // initialized.
    private static RuntimeInfo _runtimeInfo = new RuntimeInfo();
    // Stored by init until the state is Done, and read once after initRoutine's loop ends.
    private static ISayKitInitListener _initListener;
    // Replaced only by the first init call; later calls keep the first config.
    private static SayKitConfig _config = new SayKitConfig();
    // Returned by GetVersion, passed as a string to AnalyticsEvent.init and sent as the value of
    // the app_start event.
    private static int version = 2021072000;
    // Volatile because initRoutine writes it on the executor thread while the public getters and
    // init read it on other threads.
    private static volatile InitState initState = InitState.None;

    public static int GetVersion() {
        return version;
    }

    public static SayKitConfig GetSayKitConfig() {
        return _config;
    }

    public static RuntimeInfo runtimeInfo() {
        return _runtimeInfo;
    }

    public static RemoteConfig remoteConfig() {
        return _remoteConfig;
    }

    public static HashMap<String, Object> gameConfig() {
        return _remoteConfig.game_settings;
    }

    // True as soon as the Gdpr stage sets Done, which is before that stage schedules the fetch and
    // FPS tasks.
    public static Boolean isInitialized() {
        return (initState == InitState.Done);
    }

    // Maps each stage to a fixed fraction, for example IDFA gives 0.6. The trailing return is
    // needed because javac does not treat an enum switch as exhaustive.
    public static float getInitializedProgress() {
        switch (initState) {
            case None:
                return 0f;
            case Platform:
                return 0.2f;
            case RemoteConfig:
                return 0.4f;
            case IDFA:
                return 0.6f;
            case Gdpr:
                return 0.8f;
            case Done:
                return 1f;
        }
        return 0f;
    }

    // Declaration order is the order initRoutine advances through; each pass moves at most one
    // step.
    private enum InitState {None, Platform, RemoteConfig, IDFA, Gdpr, Done}

    // The listener is called once initRoutine reaches Done, on the executor thread rather than the
    // caller's thread; a call after that tells its listener at once.
    public static synchronized void init(SayKitConfig config, Activity activity, ISayKitInitListener listener) {
        // Listener and activity are updated before the started check, so a repeated call during
        // init still replaces them. The listener is read only when init finishes, so the last one
        // passed wins.
        InitState state = initState;
        // Once Done, the listener is not stored but called directly below.
        if (state != InitState.Done) {
            _initListener = listener;
        }
        // The activity is set on every call, including repeats that return early.
        ClientProperties.setActivity(activity);

        // Any state other than None means an earlier call already claimed init.
        if (state != InitState.None) {
            SayKitLog.Log("i", "SayKit", "SayKit init was started earlier.");
            if (state == InitState.Done && listener != null) {
                listener.onSayKitInitialized();
            }
            return;
        }

        // Because init is synchronized on the class, this check and set run as one step, so a
        // concurrent second call sees Platform and returns.
        initState = InitState.Platform;
        _config = config;

        // Runs the setup on the executor so the caller's thread is not blocked by initRoutine's
        // polling loop.
        ExecutorService.getInstance().ExecuteTask(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    // Runs on the executor thread. It starts the local managers, blocks in initRoutine until Done,
    // and then shows the banner unless the user is premium.
    private static void init() {
        ImpressionLogManager.getInstance().Init();

        // Loads the config stored on the device so remoteConfig() has values before the remote
        // stage finishes.
        RemoteConfigManager.initLocal(_config.appKey, ClientProperties.getAppVersion());
        _remoteConfig = RemoteConfigManager.config;

        // Storage must be initialized before isPremium is read below.
        StorageManager.getInstance().init();
        // Starts the lookups whose flags initRoutine polls: the advertising id, internet status
        // and runtime info.
        Device.InitializeAdvertisingId();
        InternetReachabilityService.CheckInternetConnection();
        RuntimeInfoManager.initRoutine();

        // Blocks here until the state is Done.
        initRoutine();

        if (!isPremium()) {
            showBanner();
        }
    }

    // Polls every 100 ms and advances through the init stages until Done
    static void initRoutine() {
        // There is no timeout; the loop keeps polling until every stage's condition has been met.
        while (initState != InitState.Done) {
            synchronized (_initRoutineMonitor) {
                try {
                    // wait releases the monitor for up to 100 ms. An interrupt is printed and the
                    // pass carries on.
                    _initRoutineMonitor.wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // No stage advances until the internet check has reported back.
                if (!InternetReachabilityService.IsInternetStatusChecked) {
                    continue;
                }

                // One stage per pass, so once the internet check has finished, reaching Done takes
                // at least four passes, about 400 ms: Platform, RemoteConfig, IDFA, then Gdpr.
                switch (initState) {
                    case Platform:
                        // The runtime info is copied before the remote config routine starts, so
                        // it is current when the next stages read it.
                        if (RuntimeInfoManager.initialized) {
                            _runtimeInfo = RuntimeInfoManager.runtimeInfo;
                            RemoteConfigManager.initRoutine();
                            initState = InitState.RemoteConfig;
                        } else {
                            SayKitLog.Log("i", "SayKit", "Waiting for RuntimeInfoManager");
                        }
                        break;
                    case RemoteConfig:
                        if (RemoteConfigManager.initialized) {
                            _remoteConfig = RemoteConfigManager.config;
                            initState = InitState.IDFA;
                        } else {
                            SayKitLog.Log("i", "SayKit", "Waiting for RemoteConfigManager");
                        }
                        break;
                    case IDFA:
                        // Unlike the other stages, waiting for the advertising id logs nothing.
                        if (Device.AdvertisingIdInitialized) {
                            AdsManager.getInstance().initRoutine();

                            // Appends the remote segment to the runtime version unless it is 0;
                            // for example version "1.4" with segment 3 gives "1.4.3", and with
                            // segment 0 stays "1.4".
                            String segmentedVersion = remoteConfig().runtime.segment == 0 ?
                                    runtimeInfo().version :
                                    runtimeInfo().version + "." + remoteConfig().runtime.segment;

                            // AnalyticsEvent is initialized here, before the two events below are
                            // tracked.
                            AnalyticsEvent.init(_config.appKey, String.valueOf(version),
                                    segmentedVersion,
                                    _remoteConfig.ads_settings.track_waterfall);
                            AnalyticsEvent.trackEvent("app_start", version);
                            AnalyticsEvent.trackEvent("language", runtimeInfo().language);

                            initState = InitState.Gdpr;
                        }
                        break;
                    case Gdpr:
                        // Done is set first, so the loop exits after this pass and isInitialized
                        // already returns true while the tasks below are queued.
                        initState = InitState.Done;

                        // The fetch and FPS routines are queued as separate tasks so this thread
                        // can go on to call the init listener.
                        ExecutorService.getInstance().ExecuteTask(new Runnable() {
                            @Override
                            public void run() {
                                AdsManager.getInstance().fetchRoutine();
                            }
                        });

                        ExecutorService.getInstance().ExecuteTask(new Runnable() {
                            @Override
                            public void run() {
                                FPSCounterService.getInstance().StartFpsRoutine();
                            }
                        });

                        PlatformManager.initAfterGdpr();

                        AttributionManager.RunAttribution();

                        AnalyticsEvent.trackSayKitLoadDuration();
                        break;
                }
            }
        }

        // A later init call made before this point can still replace the listener read here.
        if (_initListener != null) {
            _initListener.onSayKitInitialized();
        } else {
            Log.e("SayKit", "ISayKitInitListener is not initialized!");
        }
    }

    public static void onResume() {
    }

    // Also called from init() once initialization is done, unless premium is set.
    public static void showBanner() {
        AdsManager.getInstance().showBanner();
    }

    public static void hideBanner() {
        AdsManager.getInstance().hideBanner();
    }

    public static Boolean isInterstitialAvailable(String placement) {
        return AdsManager.getInstance().isInterstitialAvailable(placement);
    }

    public static Boolean isRewardedAvailable(String placement) {
        return AdsManager.getInstance().isRewardedAvailable(placement);
    }

    // Returns AdsManager's answer for whether the interstitial was shown.
    public static Boolean showInterstitial(String placement, ISayKitInterstitialListener listener) {
        return AdsManager.getInstance().showInterstitial(placement, listener);
    }

    public static void showRewarded(final String placement, final ISayKitRewardedListener listener) {
        AdsManager.getInstance().showRewarded(placement, listener);
    }

    public static void trackInterstitialOffer(String offer) {
        AnalyticsEvent.trackInterstitialOffer(offer);
    }

    public static void trackRewardedOffer(String offer) {
        AnalyticsEvent.trackRewardedOffer(offer);
    }

    public static void logFBAppEvent(String eventName, float value, Bundle data) {
        AnalyticsEvent.trackFullFacebookEvent(eventName, value, data);
    }

    // Empty keys or values are dropped; a null key or value throws NullPointerException at
    // length().
    public static void setCrashlyticsParam(String key, String value) {
        if (key.length() > 0 && value.length() > 0) {
            AnalyticsEvent.setCrashlyticsParam(key, value);
        }
    }

    // A null params string is sent as empty, an empty event name drops the event, and a null name
    // throws at length().
    public static void logFirebaseEvent(String eventName, String params) {
        if (params == null)
            params = "";

        if (eventName.length() > 0) {
            AnalyticsEvent.trackFirebaseEvent(eventName, params);
        }
    }

    // Same empty-name check as the string overload; value and data are passed through unchanged.
    public static void logFirebaseEvent(String eventName, float value, Bundle data) {
        if (eventName.length() > 0) {
            AnalyticsEvent.trackFullFirebaseEvent(eventName, value, data);
        }
    }

    // Overloads without a mode pass an empty string as the mode.
    public static void trackLevelStarted(int number) {
        AnalyticsEvent.trackLevelStarted("", number);
    }

    public static void trackLevelStarted(String mode, int number) {
        AnalyticsEvent.trackLevelStarted(mode, number);
    }

    public static void trackLevelStarted(String mode, int number, int attempt, String type) {
        AnalyticsEvent.trackLevelStarted(mode, number, attempt, type);
    }

    public static void trackLevelCompleted(int number, int score) {
        AnalyticsEvent.trackLevelCompleted("", number, score);
    }

    public static void trackLevelCompleted(String mode, int number, int score) {
        AnalyticsEvent.trackLevelCompleted(mode, number, score);
    }

    public static void trackLevelCompleted(String mode, int number, int score, int attempt, String type) {
        AnalyticsEvent.trackLevelCompleted(mode, number, score, attempt, type);
    }

    public static void trackLevelFailed(int number, int score) {
        AnalyticsEvent.trackLevelFailed("", number, score);
    }

    public static void trackLevelFailed(String mode, int number, int score) {
        AnalyticsEvent.trackLevelFailed(mode, number, score);
    }

    public static void trackLevelFailed(String mode, int number, int score, String reason) {
        AnalyticsEvent.trackLevelFailed(mode, number, score, reason);
    }

    public static void trackLevelFailed(String mode, int level, int score, String failureCause, int attempt, String type) {
        AnalyticsEvent.trackLevelFailed(mode, level, score, failureCause, attempt, type);
    }

    public static void trackLevelExtraStarted() {
        AnalyticsEvent.trackLevelExtraStarted("");
    }

    public static void trackLevelExtraStarted(String mode) {
        AnalyticsEvent.trackLevelExtraStarted(mode);
    }

    public static void trackLevelExtraCompleted(int score) {
        AnalyticsEvent.trackLevelExtraCompleted("", score);
    }

    public static void trackLevelExtraCompleted(String mode, int score) {
        AnalyticsEvent.trackLevelExtraCompleted(mode, score);
    }

    public static void trackLevelExtraFailed(int score) {
        AnalyticsEvent.trackLevelExtraFailed("", score);
    }

    public static void trackLevelExtraFailed(String mode, int score) {
        AnalyticsEvent.trackLevelExtraFailed(mode, score);
    }

    // Overloads without a levelId pass an empty string.
    public static void trackLevelStageStarted(int stageNumber) {
        AnalyticsEvent.trackStageStarted("", stageNumber);
    }

    public static void trackLevelStageStarted(String levelId, int stageNumber) {
        AnalyticsEvent.trackStageStarted(levelId, stageNumber);
    }

    public static void trackLevelStageCompleted(int stageNumber, int points) {
        AnalyticsEvent.trackStageCompleted("", stageNumber, points);
    }

    public static void trackLevelStageCompleted(String levelId, int stageNumber, int points) {
        AnalyticsEvent.trackStageCompleted(levelId, stageNumber, points);
    }

    public static void trackLevelStageFailed(int stageNumber, int points) {
        AnalyticsEvent.trackStageFailed("", stageNumber, points);
    }

    public static void trackLevelStageFailed(String levelId, int stageNumber, int points) {
        AnalyticsEvent.trackStageFailed(levelId, stageNumber, points);
    }

    public static void trackChunkStarted(String name, int number) {
        AnalyticsEvent.trackChunkStarted(name, number);
    }

    public static void trackChunkStarted(String name, int number, HashMap<String, Object> params) {
        AnalyticsEvent.trackChunkStarted(name, number, params);
    }

    // String params go to the WithString variant rather than the map overload.
    public static void trackChunkStarted(String name, int number, String params) {
        AnalyticsEvent.trackChunkStartedWithString(name, number, params);
    }

    public static void trackChunkCompleted() {
        AnalyticsEvent.trackChunkCompleted();
    }

    public static void trackChunkCompleted(HashMap<String, Object> params) {
        AnalyticsEvent.trackChunkCompleted(params);
    }

    public static void trackChunkCompleted(String params) {
        AnalyticsEvent.trackChunkCompletedWithString(params);
    }

    public static void trackChunkFailed() {
        AnalyticsEvent.trackChunkFailed();
    }

    public static void trackChunkFailed(HashMap<String, Object> params) {
        AnalyticsEvent.trackChunkFailed(params);
    }

    public static void trackChunkFailed(String params) {
        AnalyticsEvent.trackChunkFailedWithString(params);
    }

    public static void trackTutorialStep(String category, String stepName) {
        AnalyticsEvent.trackTutorialStep(category, stepName);
    }

    public static void trackEvent(String type) {
        AnalyticsEvent.trackEvent(type);
    }

    public static void trackEvent(String type, int number) {
        AnalyticsEvent.trackEvent(type, number);
    }

    public static void trackEvent(String name, int price, int ord) {
        AnalyticsEvent.trackEvent(name, price, ord);
    }

    public static void trackEvent(String name, int price, int ord, String mode) {
        AnalyticsEvent.trackEvent(name, price, ord, mode);
    }

    // Reorders the arguments into AnalyticsEvent's seven-slot form: name, attempt, level, type,
    // score, then 0 and an empty string.
    public static void trackEvent(String name, int attempt, int level, int score, String type) {
        AnalyticsEvent.trackEvent(name, attempt, level, type, score, 0, "");
    }

    public static void trackEvent(String type, String name) {
        AnalyticsEvent.trackEvent(type, name);
    }

    public static void trackEvent(String type, String name, String params) {
        AnalyticsEvent.trackEvent(type, name, params);
    }

    // Places attempt in the second slot, zeros level, score and the sixth slot, and puts value
    // last.
    public static void trackEvent(String place, int attempt, String type, String value) {
        AnalyticsEvent.trackEvent(place, attempt, 0, type, 0, 0, value);
    }

    // Maps id and price into slots two and three and placeId into slot four, with zeros in five
    // and six and type last.
    public static void trackEvent(String name, int id, int price, String placeId, String type) {
        AnalyticsEvent.trackEvent(name, id, price, placeId, 0, 0, type);
    }

    public static void trackItem(String itemId) {
        AnalyticsEvent.trackItem(itemId);
    }

    public static void trackItem(String itemId, int itemCount, SourceType source, HashMap<String, Object> params) {
        AnalyticsEvent.trackItem(itemId, itemCount, source, params);
    }

    public static void trackItem(String itemId, int itemCount, SourceType source, String place) {
        AnalyticsEvent.trackItem(itemId, itemCount, source, place);
    }

    public static void trackItemLoss(String itemId, int itemCount, SourceType source, HashMap<String, Object> params) {
        AnalyticsEvent.trackItemLoss(itemId, itemCount, source, params);
    }

    public static void trackItemLoss(String itemId, int itemCount, SourceType source, String place) {
        AnalyticsEvent.trackItemLoss(itemId, itemCount, source, place);
    }

    // Sent as an event of type "screen" with the name as its value.
    public static void trackScreen(String name) {
        AnalyticsEvent.trackEvent("screen", name);
    }

    public static void trackClick(String itemId, String value) {
        // Joins item and value with a colon unless the item id is empty; for example ("shop",
        // "open") gives "shop:open", and ("", "open") gives "open".
        AnalyticsEvent.trackEvent("click", itemId.equals("") ? value : itemId + ":" + value);
    }

    // The currency methods fix the event name and pass an empty place when none is given.
    public static void trackSoftIncome(int income, int currentAmount) {
        AnalyticsEvent.trackSoftIncome("soft_income", income, currentAmount, "");
    }

    public static void trackSoftOutcome(int outcome, int currentAmount) {
        AnalyticsEvent.trackSoftOutcome("soft_outcome", outcome, currentAmount, "");
    }

    public static void trackHardIncome(int income, int currentAmount) {
        AnalyticsEvent.trackHardIncome("hard_income", income, currentAmount, "");
    }

    public static void trackHardOutcome(int outcome, int currentAmount) {
        AnalyticsEvent.trackHardOutcome("hard_outcome", outcome, currentAmount, "");
    }

    public static void trackSoftIncome(int income, int currentAmount, String place) {
        AnalyticsEvent.trackSoftIncome("soft_income", income, currentAmount, place);
    }

    public static void trackSoftOutcome(int outcome, int currentAmount, String place) {
        AnalyticsEvent.trackSoftOutcome("soft_outcome", outcome, currentAmount, place);
    }

    // cameFrom and spentOn go into the same place slot as the soft-currency overloads.
    public static void trackHardIncome(int income, int currentAmount, String cameFrom) {
        AnalyticsEvent.trackHardIncome("hard_income", income, currentAmount, cameFrom);
    }

    public static void trackHardOutcome(int outcome, int currentAmount, String spentOn) {
        AnalyticsEvent.trackHardOutcome("hard_outcome", outcome, currentAmount, spentOn);
    }

    public static void trackAplicationLoaded(int millisecondsTime) {
        AnalyticsEvent.trackApplicationLoadDuration(millisecondsTime);
    }

    public static void trackEventWithoutInit(String eventType, String dataSource) {
        AnalyticsEvent.trackEventWithoutInit(eventType, dataSource);
    }

    // The flag is saved before the banner is hidden and the event tracked; init() reads the same
    // stored flag to decide on the banner.
    public static void enablePremium() {
        StorageManager.getInstance().updatePremium(true);
        StorageManager.getInstance().save();
        hideBanner();
        trackEvent("premium_enabled");
    }

    // Mirrors enablePremium: save false, show the banner, track the event.
    public static void disablePremium() {
        StorageManager.getInstance().updatePremium(false);
        StorageManager.getInstance().save();
        showBanner();
        trackEvent("premium_disabled");
    }

    public static Boolean isPremium() {
        return StorageManager.getInstance().isPremium();
    }

    public static Boolean showRateAppPopup() {
        return PlatformManager.showRateAppPopup();
    }

    public static Boolean showCustomRateAppPopup() {
        return PlatformManager.showCustomRateAppPopup();
    }

    // The consent event is tracked before AdsManager is told about the change.
    public static void grantGdprConsent() {
        trackEvent("gdpr_grant_consent");
        AdsManager.getInstance().grantGdprConsent();
    }

    public static void revokeGdprConsent() {
        trackEvent("gdpr_revoke_consent");
        AdsManager.getInstance().revokeGdprConsent();
    }

    public static Boolean isGdprApplicable() {
        return AdsManager.getInstance().isGdprApplicable();
    }

    // Each shorter overload passes null for the next missing parameter until the five-parameter
    // form is reached.
    public static String getLocalizedString(String key) {
        return getLocalizedString(key, null);
    }

    public static String getLocalizedString(String key, String parameter0) {
        return getLocalizedString(key, parameter0, null);
    }

    public static String getLocalizedString(String key, String parameter0, String parameter1) {
        return getLocalizedString(key, parameter0, parameter1, null);
    }

    public static String getLocalizedString(String key, String parameter0, String parameter1, String parameter2) {
        return getLocalizedString(key, parameter0, parameter1, parameter2, null);
    }

    public static String getLocalizedString(String key, String parameter0, String parameter1, String parameter2, String parameter3) {
        return getLocalizedString(key, parameter0, parameter1, parameter2, parameter3, null);
    }

    // Takes only the string from the tuple and drops its Boolean flag.
    public static String getLocalizedString(String key, String parameter0, String parameter1, String parameter2, String parameter3, String parameter4) {
        return getLocalizedTuple(key, parameter0, parameter1, parameter2, parameter3, parameter4).first;
    }

    // Same null-filling chain as getLocalizedString, ending in the five-parameter form.
    public static Pair<String, Boolean> getLocalizedTuple(String key) {
        return getLocalizedTuple(key, null);
    }

    public static Pair<String, Boolean> getLocalizedTuple(String key, String parameter0) {
        return getLocalizedTuple(key, parameter0, null);
    }

    public static Pair<String, Boolean> getLocalizedTuple(String key, String parameter0, String parameter1) {
        return getLocalizedTuple(key, parameter0, parameter1, null);
    }

    public static Pair<String, Boolean> getLocalizedTuple(String key, String parameter0, String parameter1, String parameter2) {
        return getLocalizedTuple(key, parameter0, parameter1, parameter2, null);
    }

    public static Pair<String, Boolean> getLocalizedTuple(String key, String parameter0, String parameter1, String parameter2, String parameter3) {
        return getLocalizedTuple(key, parameter0, parameter1, parameter2, parameter3, null);
    }

    // Looks the key up in whichever config remoteConfig() holds at call time: the default, the
    // local config or the remote result.
    public static Pair<String, Boolean> getLocalizedTuple(String key, String parameter0, String parameter1, String parameter2, String parameter3, String parameter4) {
        return remoteConfig().getLocalizedMessage(key, parameter0, parameter1, parameter2, parameter3, parameter4);
    }

    // Checks the same current config as getLocalizedTuple.
    public static Boolean hasLocalizedMessage(String key) {
        return remoteConfig().hasLocalizedMessage(key);
    }
}
