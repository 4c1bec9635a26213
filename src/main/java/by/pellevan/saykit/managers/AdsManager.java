/*
 * Runs the game's ads on AppLovin MAX: it applies GDPR consent, keeps interstitial and rewarded
 * ads loaded, decides per ad place whether an ad may show, and overlays a bottom banner.
 * initRoutine must run first; it starts the SDK and marks the manager initialized, but fetch
 * requests only raise flags. fetchRoutine, a loop that blocks its thread until interrupted, turns
 * those flags into loads. Show and availability calls pass through shouldSkipPlace, which applies
 * remote place and group rules using timestamps and counters recorded with each impression. MAX
 * listener callbacks dispatch by format to handlers that update ready flags, queue reloads, adjust
 * the shared retry delay and finish the caller's listener.
 */
package by.pellevan.saykit.managers;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import by.pellevan.saykit.SayKit;
import by.pellevan.saykit.listeners.ISayKitInterstitialListener;
import by.pellevan.saykit.listeners.ISayKitRewardedListener;
import by.pellevan.saykit.migrants.SayKitLog;
import by.pellevan.saykit.models.ImpressionObject;
import by.pellevan.saykit.models.NetworkReachability;
import by.pellevan.saykit.models.RemoteConfigAdsGroup;
import by.pellevan.saykit.models.RemoteConfigAdsPlace;
import by.pellevan.saykit.services.InternetReachabilityService;
import by.pellevan.saykit.utils.ClientProperties;
import by.pellevan.saykit.utils.PlayerPrefs;
import by.pellevan.saykit.utils.Utils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance is the listener for all three MAX ad objects, so each callback receives a MaxAd or
 * a unit id and dispatches on its format or id. Many state fields are static and therefore shared
 * by every instance, while the ad objects, banner flags and place counters belong to each
 * instance.
 */
public class AdsManager implements MaxAdListener, MaxRewardedAdListener, MaxAdViewAdListener {

    /**
     * Filled lazily by getInstance; the constructor is public, so other instances can exist, but
     * they would share all static fetch and show state.
     */
    static AdsManager instance;
    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }
    public AdsManager() {}

    /**
     * Starts true and no method here assigns it, so every branch guarded by it runs and the
     * branches for the false case do not.
     */
    private boolean _useMaxMed = true;
    /**
     * Set only from the SDK initialization callback; until then showBanner parks banner requests
     * instead of building the banner.
     */
    private boolean _maxsdkInitialized = false;
    private AppLovinSdk _appLovinInstance;

    private MaxAdView _bannerAd;
    private MaxInterstitialAd _interstitialAd;
    private MaxRewardedAd _rewardedAd;

    private String bannerAdUnitId;
    private String interstitialAdUnitId;
    private String rewardedAdUnitId;

    /**
     * Set by initAfterGdprRoutine; until then the show and availability methods report nothing
     * available.
     */
    private boolean initialized = false;
    /**
     * Remembers a banner request made before SDK init; hideBanner clears it so a later init does
     * not show a banner the game has hidden.
     */
    private boolean shouldShowBannerAfterInit = false;

    /**
     * bannerWasCreated makes banner creation happen once; bannerIsShowing makes show and hide
     * idempotent, so visibility and auto refresh change only on a real transition.
     */
    private boolean bannerIsShowing = false;
    private boolean bannerWasCreated = false;
    private float bannerLoadDelay = 10;
    private float gdprLoadDelay = 5;

    /**
     * Set to the current timestamp in initRoutine; the skip_after_start rule measures elapsed
     * seconds from it.
     */
    private static int startedAt;

    /**
     * Raised by fetchInterstitial and fetchRewarded and consumed by fetchRoutine, which performs
     * at most one load of each kind per second.
     */
    private static boolean shouldFetchIntersitital;
    private static boolean shouldFetchRewarded;
    /**
     * Cached ready flags: set by load callbacks, cleared when a fetch is requested or a show
     * starts; the argument-free hasInterstitial and hasRewarded read them.
     */
    private static boolean hasInterstitialCachedStatus;
    private static boolean hasRewardedCachedStatus;
    /**
     * Cleared when a rewarded show starts and set by the reward callback; OnRewardedClosed reports
     * it to the listener.
     */
    private static boolean wasRewarded;
    /**
     * Time of the last fetch attempt, used for the one-second throttle, the watchdog timeout and
     * the load time tracked on success.
     */
    private static int lastIntersititalFetchAt;
    private static int lastRewardedFetchAt;


    /**
     * Listener of the show in progress; the close or show-failure handler calls it once and then
     * clears it.
     */
    private static ISayKitInterstitialListener _interstitialListener;
    private static ISayKitRewardedListener _rewardedListener;

    /**
     * Time of the last interstitial close and of the last reward, set when impressions are
     * recorded; shouldSkipPlace measures its cooldowns from them.
     */
    private static int lastIntersititalShowedAt;
    private static int lastRewardedShowedAt;
    /**
     * Place of the current show, used by updateImpression when the impression is recorded.
     */
    private static String lastIntersititalPlace = "";
    private static String lastRewardedPlace = "";

    /**
     * Seconds fetchRoutine waits between passes: 0.5 after a successful load, grown by
     * IncrementDelayValue on failures up to m_maxDelaySeconds. One value is shared by interstitial
     * and rewarded loads.
     */
    private static float delayValue = 0.5f;
    private static boolean isMaxDelayAchieved = false;
    private static final float m_maxDelaySeconds = 10;
    /**
     * Power-of-two counter behind the backoff; it starts at 2 but CleanDelayValue resets it to 1,
     * so a first failure gives 0.75 seconds before any success and 0.25 seconds after one.
     */
    private static int m_pow = 2;

    /**
     * PlayerPrefs key holding the timestamp from which the stored consent is considered current; 0
     * means none is stored.
     */
    private final String SAYKIT_GDPR_TIMESTAMP = "SAYKIT_GDPR_TIMESTAMP";
    /**
     * Timestamp written when a consent flag from storage is found without a stored timestamp.
     */
    private int _migrateGDPRTimestamp = 1584621000;


    /**
     * Compares the remote gdpr_applicable timestamp with the stored consent timestamp; a consent
     * stored before the remote value changed is stale. Example: remote 2000 and stored 1500 give
     * true, stored 2500 gives false.
     */
    private boolean isNeedToShowGDPRPopUp() {
        int gdprApplicable = SayKit.remoteConfig().runtime.gdpr_applicable;
        int consetTimestamp = PlayerPrefs.GetInt(SAYKIT_GDPR_TIMESTAMP);
        // Если согласие уже дано в старой версии SayKit
        if (consetTimestamp == 0 && StorageManager.getInstance().consetWasGranted)
        {
            // Migration: a granted consent with no stored timestamp is dated with
            // _migrateGDPRTimestamp and persisted, so it counts as current only while the remote
            // value is not greater than that constant.
            consetTimestamp = _migrateGDPRTimestamp;
            PlayerPrefs.SetInt(SAYKIT_GDPR_TIMESTAMP, consetTimestamp);
        }

        return gdprApplicable > consetTimestamp;
    }

    /**
     * Maps the SDK's consent dialog state: APPLIES gives true, DOES_NOT_APPLY gives false, and any
     * other state also gives true. Needs _appLovinInstance, which initRoutine creates.
     */
    private boolean MaxSDKShouldShowGdprPopup() {

        AppLovinSdkConfiguration.ConsentDialogState consentDialogState = _appLovinInstance.getConfiguration().getConsentDialogState();
        if (consentDialogState == AppLovinSdkConfiguration.ConsentDialogState.APPLIES)
        {
            return true;
        }
        if (consentDialogState  == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY)
        {
            return false;
        }
        // unknown
        return true;
    }

    /**
     * With _useMaxMed true this returns the SDK answer.
     */
    private boolean shouldShowGdprPopup() {
        if (_useMaxMed) {
            return MaxSDKShouldShowGdprPopup();
        }

        return false;
    }

    /**
     * A runtime status of 0 turns GDPR handling off; otherwise any nonzero gdpr_applicable counts
     * as applicable.
     */
    public boolean isGdprApplicable() {
        if (SayKit.remoteConfig().runtime.status == 0) {
            return false;
        }
        return SayKit.remoteConfig().runtime.gdpr_applicable != 0;
    }

    /**
     * Saves the consent flag through StorageManager and passes it to the AppLovin privacy
     * settings; it does not write the consent timestamp.
     */
    public void grantGdprConsent() {
        StorageManager.getInstance().consetWasGranted = true;
        StorageManager.getInstance().save();
        if (_useMaxMed) {
            // Since GDPR applies, provide user consent
            AppLovinPrivacySettings.setHasUserConsent(true, ClientProperties.getApplicationContext());            
        }    
    }

    /**
     * Does nothing while the runtime status is 0. Otherwise clears and saves the consent flag and
     * resets the stored timestamp to 0, so isNeedToShowGDPRPopUp reports a popup for any positive
     * gdpr_applicable; its migration no longer applies because the flag is now false.
     */
    public void revokeGdprConsent() {
        if (SayKit.remoteConfig().runtime.status == 0) {
            return;
        }
        StorageManager.getInstance().consetWasGranted = false;
        StorageManager.getInstance().save();

        PlayerPrefs.SetInt(SAYKIT_GDPR_TIMESTAMP, 0);

        if (_useMaxMed) {
            // Since GDPR applies, dont provide user consent
            AppLovinPrivacySettings.setHasUserConsent(false, ClientProperties.getApplicationContext());
        }
    }

    /**
     * Reads the unit ids and SDK key from remote config, settles consent, starts SDK
     * initialization asynchronously, then calls initAfterGdprRoutine at once without waiting for
     * the SDK callback.
     */
    public void initRoutine() {

        if (_useMaxMed) {
            bannerAdUnitId = SayKit.remoteConfig().ads_settings.maxsdk_banner_id;
            interstitialAdUnitId = SayKit.remoteConfig().ads_settings.maxsdk_interstitial_id;
            rewardedAdUnitId = SayKit.remoteConfig().ads_settings.maxsdk_rewarded_id;
        }

        String APP_VERSION = "";
        if (SayKit.remoteConfig().runtime.segment == 0)
        {
            APP_VERSION = SayKit.runtimeInfo().version;
        }
        else
        {
            // The segment number is appended as text, so version "1.4" and segment 3 give "1.43".
            APP_VERSION = SayKit.runtimeInfo().version + SayKit.remoteConfig().runtime.segment;
        }

        if (_useMaxMed) {
            final AppLovinSdkSettings settings = new AppLovinSdkSettings();
            // The SDK instance is keyed by the remote SDK key; the mediation provider and user
            // identifier are set before initializeSdk.
            _appLovinInstance = AppLovinSdk.getInstance(SayKit.remoteConfig().ads_settings.maxsdk_key,
                                                     settings,
                                                     ClientProperties.getApplicationContext());
            _appLovinInstance.setMediationProvider("max");
            _appLovinInstance.setUserIdentifier(SayKit.runtimeInfo().idfv);

            
            // Offline with status 1 and no consent: the current time is stored as the consent
            // timestamp, so isNeedToShowGDPRPopUp stays false until gdpr_applicable exceeds it.
            if (InternetReachabilityService.InternetReachability == NetworkReachability.NotReachable) {
                if (SayKit.remoteConfig().runtime.status == 1 && StorageManager.getInstance().consetWasGranted == false) {
                    PlayerPrefs.SetInt(SAYKIT_GDPR_TIMESTAMP, Utils.getCurrentTimestamp());
                }
            }
            else {
                SayKitLog.Log("i", TAG, "GDPR timestamp: " + SayKit.remoteConfig().runtime.gdpr_applicable);
                // Online with status 1 and GDPR applicable: a granted consent that is still
                // current is reapplied; otherwise the current time is stored as the consent
                // timestamp.
                if (SayKit.remoteConfig().runtime.status == 1 && isGdprApplicable()) {
                    SayKitLog.Log("i", TAG, "GDPR status is clear");
                    if (isNeedToShowGDPRPopUp() == false && StorageManager.getInstance().consetWasGranted) {
                        grantGdprConsent();
                    } else {
                        PlayerPrefs.SetInt(SAYKIT_GDPR_TIMESTAMP, Utils.getCurrentTimestamp());
                    }
                }
            }

            // The callback also marks the SDK ready, so showBanner stops parking requests, and
            // replays a banner request that arrived earlier.
            _appLovinInstance.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
                {
                    // AppLovin SDK is initialized, apply the stored consent
                    AppLovinPrivacySettings.setHasUserConsent(StorageManager.getInstance().consetWasGranted, ClientProperties.getApplicationContext());
                    _maxsdkInitialized = true;
                    if (shouldShowBannerAfterInit) {
                        showBanner();
                    }
                }
            });
        }

        // Reports the mediation name and SDK version as crash-report parameters.
        SayKit.setCrashlyticsParam("mediation", "maxsdk");
        SayKit.setCrashlyticsParam("maxsdk_version", AppLovinSdk.VERSION);

        // Logs only whether the key is present, not its value.
        Log.i("SayKitLog", "MaxSDK key: " + (SayKit.remoteConfig().ads_settings.maxsdk_key != null ? "set" : "null"));

        startedAt = Utils.getCurrentTimestamp();

        initAfterGdprRoutine();
    }

    /**
     * Marks the manager usable and raises both fetch flags; the loads happen on fetchRoutine's
     * next pass. The banner call is parked if the SDK callback has not run yet.
     */
    public void initAfterGdprRoutine() {
        this.initialized = true;

        fetchInterstitial();
        fetchRewarded();
        showBanner();
    }
    
    /**
     * Shows the bottom banner, creating and loading it on first use. It does nothing until the
     * rate-app popup has been shown, or when banners are disabled remotely, the player is premium
     * or the unit id is empty.
     */
    public void showBanner() {

        // Before the SDK has initialized, the request is remembered instead of being dropped, and
        // it is replayed from the SDK init callback.
        if (!_maxsdkInitialized && startedAt < bannerLoadDelay + Utils.getCurrentTimestamp()) {
            // Example: startedAt 1000 and now 1003 give 1000 < 1013, so the request is parked;
            // since startedAt is set to the current time in initRoutine, this holds whenever the
            // SDK is not yet initialized.
            shouldShowBannerAfterInit = true;
            return;
        }

        if (!StorageManager.getInstance().rateAppPopupWasShowed) {
            return;
        }

        if (SayKit.remoteConfig().ads_settings.banner_disabled == 1) {
            return;
        }
        if (SayKit.isPremium()) {
            return;
        }
        // A null unit id passes this check; only an empty string returns here.
        if (bannerAdUnitId != null && bannerAdUnitId.isEmpty()) {
            return;
        }

        if (!bannerWasCreated) {
            if (_useMaxMed) {
                // Created on the calling thread with this manager as listener; the layout work is
                // posted to the UI thread below.
                _bannerAd = new MaxAdView(bannerAdUnitId, MaxAdFormat.BANNER, ClientProperties.getActivity());
                _bannerAd.setListener(this);

                ClientProperties.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MaxAdFormat adFormat = MaxAdFormat.BANNER;

                        // Adaptive banner height in dp for this activity, converted to pixels for
                        // a full-width frame anchored at the bottom.
                        int bannerHeightDp = adFormat.getAdaptiveSize(ClientProperties.getActivity()).getHeight();
                        int bannerHeightPx = AppLovinSdkUtils.dpToPx(ClientProperties.getActivity(), bannerHeightDp);
                        _bannerAd.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeightPx, Gravity.BOTTOM));

                        _bannerAd.setExtraParameter("adaptive_banner", "true");

                        // Set background or background color for banners to be fully functional
                        _bannerAd.setBackgroundColor(Color.rgb(255, 255, 255));

                        // Added on top of the activity's content view, so the banner overlays the
                        // game's views.
                        ViewGroup rootView = ClientProperties.getActivity().findViewById(android.R.id.content);
                        rootView.addView(_bannerAd);
                    }
                });

                // Called right after posting the layout work; when showBanner runs off the UI
                // thread, the load can start before the view is attached.
                _bannerAd.loadAd();
            }

            // Set even when no view was built, so creation is never attempted twice.
            bannerWasCreated = true;
        }

        // Visibility and auto refresh change only on a hidden-to-shown transition.
        if (!bannerIsShowing) {
            bannerIsShowing = true;
            SayKitLog.Log("i", TAG, "Showing banner for unit " + bannerAdUnitId);

            if (_useMaxMed) {
                _bannerAd.setVisibility(View.VISIBLE);
                _bannerAd.startAutoRefresh();
            }
        }
    }

    /**
     * Hides the banner and stops its refresh, and cancels a request parked before SDK init; before
     * the banner exists, only that request is cleared.
     */
    public void hideBanner() {
        shouldShowBannerAfterInit = false;

        if (bannerWasCreated && bannerIsShowing) {
            bannerIsShowing = false;

            if (_useMaxMed) {
                _bannerAd.setVisibility(View.GONE);
                _bannerAd.stopAutoRefresh();
            }
        }
    }

    boolean hasInterstitial() {
        return hasInterstitial(true);
    }
    /**
     * The cached flag is set by load callbacks and cleared when a fetch is requested or an ad is
     * shown. Passing false asks the SDK directly, and gives false until fetchRoutine has created
     * _interstitialAd.
     */
    boolean hasInterstitial(boolean cached) {
        if (cached) {
            return hasInterstitialCachedStatus;
        }
        else {
            if (_useMaxMed) {
                return _interstitialAd != null && _interstitialAd.isReady();
            }
            return false;
        }
    }

    /**
     * Creates the interstitial object on the first fetch, then requests a load. Readiness normally
     * arrives through onAdLoaded; the isReady check covers an ad already ready when loadAd
     * returns.
     */
    private void fetchInterstitialCall() {

        if (_useMaxMed) {
            if (_interstitialAd == null) {
                _interstitialAd = new MaxInterstitialAd(interstitialAdUnitId, ClientProperties.getActivity());
                _interstitialAd.setListener(this);
            }
            _interstitialAd.loadAd();
            if (_interstitialAd.isReady()) {
                hasInterstitialCachedStatus = true;
            }
        }
    }

    /**
     * Only clears the cached flag and raises the fetch flag; fetchRoutine performs the load, so
     * repeated calls between passes collapse into one load.
     */
    private void fetchInterstitial() {
        hasInterstitialCachedStatus = false;
        shouldFetchIntersitital = true;
    }

    /**
     * Uses the cached ready flag, so it can differ from showInterstitial, which asks the SDK
     * directly. Null and empty places are renamed to fixed place names that then go through the
     * remote place lookup like any other.
     */
    public boolean isInterstitialAvailable(String place) {
        if (!initialized) {
            return false;
        }

        if (place == null) {
            place = "ad_interstitial_null";
        } else if (place.equals("")) {
            place = "ad_interstitial_empty";
        }

        // Does IAP/Premium player
        if (SayKit.isPremium()) {
            return false;
        }

        if (shouldSkipPlace(place, false)) {
            return false;
        }

        if (!hasInterstitial()) {
            return false;
        }

        return true;
    }

    /**
     * Returns true once the show is requested; completion reaches the listener later from the
     * close or show-failure callback. Only the premium path calls the listener right away; skipped
     * and not-loaded requests return false without calling it.
     */
    public boolean showInterstitial(String place, ISayKitInterstitialListener listener) {
        if (!initialized) {
            return false;
        }

        if (place == null) {
            place = "ad_interstitial_null";
        } else if (place.equals("")) {
            place = "ad_interstitial_empty";
        }

        SayKitLog.Log("i", TAG, "Showing Interstitial");

        // Does IAP/Premium player
        if (SayKit.isPremium()) {
            if (listener != null) {
                listener.onInterstitialAdFinished();
            }
            return false;
        }

        if (shouldSkipPlace(place, false)) {
            return false;
        }

        if (!hasInterstitial(false)) {
            trackPlaceEvent(place, "interstitial_not_loaded");
            return false;
        }

        trackPlaceEvent(place, "interstitial_tag");

        // Stored before showAd because the callbacks that finish the show read the listener and
        // the place from these fields; clearing the cached flag makes availability report false
        // while this ad is used.
        _interstitialListener = listener;
        lastIntersititalPlace = place;
        hasInterstitialCachedStatus = false;

        if (_useMaxMed) {
            // The unit id is passed as the placement name.
            _interstitialAd.showAd(interstitialAdUnitId);
        }

        return true;
    }


    /**
     * Same contract as hasInterstitial: the argument-free form reads the cached flag, and false
     * asks the SDK, giving false before the rewarded object exists.
     */
    boolean hasRewarded() {
        return hasRewarded(true);
    }
    boolean hasRewarded(boolean cached) {
        if (cached) {
            return hasRewardedCachedStatus;
        }
        else {
            if (_useMaxMed) {
                return _rewardedAd != null && _rewardedAd.isReady();
            }

            return false;
        }
    }

    /**
     * Obtains the rewarded object from MaxRewardedAd.getInstance on the first fetch and sets this
     * manager as its listener, then requests a load; readiness normally comes through onAdLoaded.
     */
    private void fetchRewardedCall() {


        if (_useMaxMed) {
            if (_rewardedAd == null) {
                _rewardedAd = MaxRewardedAd.getInstance(rewardedAdUnitId, ClientProperties.getActivity());
                _rewardedAd.setListener(this);
            }
            _rewardedAd.loadAd();
            if (_rewardedAd.isReady()) {
                hasRewardedCachedStatus = true;
            }
        }
    }

    /**
     * Like fetchInterstitial, it only flags the work for fetchRoutine.
     */
    private void fetchRewarded() {
        hasRewardedCachedStatus = false;
        shouldFetchRewarded = true;
    }

    /**
     * Each path that does not start a show calls onRewardedAdFinished(false) at once; a started
     * show reports later through OnRewardedClosed or OnRewardedShowFailed. There is no premium
     * check here, unlike the interstitial path.
     */
    public void showRewarded(String place, ISayKitRewardedListener listener) {
        if (!initialized) {
            SayKit.trackEvent("rewarded_error", "showRewarded: Not initialized.");
            if (listener != null) {
                listener.onRewardedAdFinished(false);
            }
            return;
        }

        if (place == null) {
            place = "ad_rewarded_null";
        } else if (place.equals("")) {
            place = "ad_rewarded_empty";
        }

        if (shouldSkipPlace(place, true)) {
            if (listener != null) {
                listener.onRewardedAdFinished(false);
            }
            return;
        }

        if (hasRewarded(false)) {
            trackPlaceEvent(place, "rewarded_tag");
            _rewardedListener = listener;
            lastRewardedPlace = place;
            // Reset before each show, so the value reported on close reflects only this show's
            // reward callback.
            wasRewarded = false;
            hasRewardedCachedStatus = false;

            if (_useMaxMed) {
                _rewardedAd.showAd(rewardedAdUnitId);
            }
        } else {
            SayKit.trackEvent("rewarded_error", "showRewarded: NotLoaded.");
            // A request that finds no ready ad also queues a new load.
            fetchRewarded();
            if (listener != null) {
                listener.onRewardedAdFinished(false);
            }
        }
    }

    private static final String TAG = "SayKit";

    /**
     * Lock and wait object for fetchRoutine; wait releases it between passes.
     */
    private final Object _fetchRoutineMonitor = new Object();
    /**
     * Runs until its thread is interrupted, so it blocks the caller. Each pass raises fetch flags
     * through the watchdogs, performs at most one interstitial and one rewarded load, then waits
     * delayValue seconds.
     */
    public void fetchRoutine() {
        try {
            for (;;) {
                synchronized (_fetchRoutineMonitor) {
                    int RoutineTimeStamp = Utils.getCurrentTimestamp();

                    // Interstitial Watchdog
                    if (SayKit.remoteConfig().ads_settings.watchdog_interstitial > 0 && !hasInterstitial()) {
                        // Watchdog: with no cached interstitial and more than
                        // watchdog_interstitial seconds since the last fetch, a new fetch is
                        // forced, covering loads that never report back. Example: watchdog 30,
                        // last fetch at 100 and now 131 give 31 > 30.
                        if (RoutineTimeStamp - lastIntersititalFetchAt > SayKit.remoteConfig().ads_settings.watchdog_interstitial) {
                            SayKit.trackEvent("interstitial_watchdog");
                            shouldFetchIntersitital = true;
                        }
                    }

                    // Rewarded Watchdog
                    if (SayKit.remoteConfig().ads_settings.watchdog_rewarded > 0 && !hasRewarded()) {
                        if (RoutineTimeStamp - lastRewardedFetchAt > SayKit.remoteConfig().ads_settings.watchdog_rewarded) {
                            SayKit.trackEvent("rewarded_watchdog");
                            shouldFetchRewarded = true;
                        }
                    }

                    // At most one interstitial fetch per second, and none for premium players; the
                    // flag stays raised while premium, so a fetch follows if that status changes.
                    if (shouldFetchIntersitital && (RoutineTimeStamp - lastIntersititalFetchAt) >= 1 && !SayKit.isPremium()) {
                        SayKit.trackEvent("interstitial_fetch");
                        // Cleared before the load, so that a failure reported meanwhile asks again.
                        shouldFetchIntersitital = false;
                        // Skips the load call when an ad is already cached, but still records the
                        // fetch time.
                        if (!hasInterstitial()) {
                            fetchInterstitialCall();
                        }

                        lastIntersititalFetchAt = RoutineTimeStamp;
                    }
                    // Rewarded fetches follow the same one-second throttle but are not stopped for
                    // premium players.
                    if (shouldFetchRewarded && (RoutineTimeStamp - lastRewardedFetchAt) >= 1) {
                        SayKit.trackEvent("rewarded_fetch");
                        shouldFetchRewarded = false;
                        if (!hasRewarded()) {
                            fetchRewardedCall();
                        }

                        lastRewardedFetchAt = RoutineTimeStamp;
                    }

                    // Example: 0.5 seconds gives a 500 ms wait; at the cap, passes run 10000 ms
                    // apart.
                    long millis = Math.round(delayValue * 1000f);
                    _fetchRoutineMonitor.wait(millis);
                }
            }
        } catch (InterruptedException e) {
            // Interruption stops the routine
        }
    }

    private void OnBannerLoadedEvent(String adUnitId, float adViewHeight) {

    }

    private void OnBannerShown(String adUnitId, float adViewHeight) {
        SayKitLog.Log("i", TAG, "OnBannerShown");
    }

    private void OnMaxBannerShown(String adUnitId) {

    }

    private void OnBannerClick(String networkName) {
        SayKit.trackEvent("banner_click", networkName);
    }


    /**
     * Requests the next load as soon as the interstitial is displayed. With _useMaxMed true the
     * impression block is skipped; the impression is recorded in OnInterstitialDismissed instead.
     */
    private void OnInterstitialShown(String adUnitId, String networkName) {
        SayKitLog.Log("i", TAG, "AdsManager.onInterstitialShownEvent");

        if (!_useMaxMed) {
            lastIntersititalShowedAt = Utils.getCurrentTimestamp();
            saveNewImpression("i", lastIntersititalShowedAt, networkName);
            updateImpression(lastIntersititalPlace);
        }

        fetchInterstitial();
    }

    private void OnMaxInterstitialLoaded(String adUnitId) {
        OnInterstitialLoaded(adUnitId, "");
    }
    /**
     * Marks an interstitial ready and tracks the load time in seconds since the last fetch, e.g.
     * fetched at 200 and loaded at 203 gives 3. A success also resets the shared retry delay.
     */
    private void OnInterstitialLoaded(String adUnitId, String networkName) {
        hasInterstitialCachedStatus = true;
        SayKit.trackEvent("interstitial_loaded", (Utils.getCurrentTimestamp() - lastIntersititalFetchAt), 0, networkName);
        SayKitLog.Log("i", TAG, "AdsManager.onInterstitialLoadedEvent");
        CleanDelayValue();
    }

    private void OnInterstitialClicked(String networkName) {
        SayKit.trackEvent("interstitial_click", networkName);
    }

    /**
     * Records the impression on close: the close time feeds the cooldown in shouldSkipPlace and
     * updateImpression updates the group counters for the place. Then it queues the next load and
     * finishes the caller's listener once.
     */
    private void OnInterstitialDismissed(String adUnitId) {
        SayKitLog.Log("i", TAG, "AdsManager.OnInterstitialDismissed");

        if (_useMaxMed) {
            SayKit.trackEvent("interstitial_imp", 0, 0, "");

            lastIntersititalShowedAt = Utils.getCurrentTimestamp();
            saveNewImpression("i", lastIntersititalShowedAt, "");
            updateImpression(lastIntersititalPlace);
        }

        fetchInterstitial();

        if (_interstitialListener != null) {
            _interstitialListener.onInterstitialAdFinished();
            _interstitialListener = null;
        }

        SayKit.trackEvent("interstitial_close", adUnitId);
    }

    private void OnMaxInterstitialShowFailed(String adUnitId, int errorCode) {
        OnInterstitialShowFailed(adUnitId, String.valueOf(errorCode));
    }
    /**
     * A display failure finishes the listener so the caller is not left waiting and queues a
     * reload, but it does not lengthen the retry delay.
     */
    private void OnInterstitialShowFailed(String adUnitId, String errorData) {
        SayKit.trackEvent("interstitial_error", errorData);
        fetchInterstitial();

        if (_interstitialListener != null) {
            _interstitialListener.onInterstitialAdFinished();
            _interstitialListener = null;
        }
    }

    /**
     * An expired ad only queues a fresh load.
     */
    private void OnInterstitialExpired(String adUnitId) {
        fetchInterstitial();
        SayKitLog.Log("i", TAG, "AdsManager.onInterstitialExpiredEvent");
    }

    private void OnMaxInterstitialFailed(String adUnitId, int errorCode) {
        OnInterstitialFailed(adUnitId, String.valueOf(errorCode));
    }
    /**
     * Load failure: queues a retry and lengthens the wait before fetchRoutine's next pass, so
     * repeated failures back off.
     */
    private void OnInterstitialFailed(String adUnitId, String errorData) {
        SayKit.trackEvent("interstitial_error", errorData);
        fetchInterstitial();
        SayKitLog.Log("i", TAG, "AdsManager.onInterstitialFailedEvent");
        IncrementDelayValue();
    }


    private void OnMaxRewardedLoaded(String adUnitId) {
        OnRewardedLoaded(adUnitId, "");
    }
    /**
     * As for interstitials: the cached flag is set, the load time tracked and the retry delay
     * reset.
     */
    private void OnRewardedLoaded(String adUnitId, String networkName) {
        hasRewardedCachedStatus = true;
        SayKit.trackEvent("rewarded_loaded", (Utils.getCurrentTimestamp() - lastRewardedFetchAt), 0, networkName);
        SayKitLog.Log("i", TAG, "AdsManager.OnRewardedLoadedEvent");
        CleanDelayValue();
    }

    private void OnMaxRewardedFailed(String adUnitId, int errorCode) {
        OnRewardedFailed(adUnitId, String.valueOf(errorCode));
    }
    private void OnRewardedFailed(String adUnitId, String errorData) {
        SayKit.trackEvent("rewarded_error", errorData);
        fetchRewarded();
        SayKitLog.Log("i", TAG, "AdsManager.OnRewardedFailedEvent");
        IncrementDelayValue();
    }

    private void OnRewardedFailedToPlay(String adUnitId, String errorCode) {
        SayKit.trackEvent("rewarded_error", errorCode);
        fetchRewarded();

        SayKitLog.Log("i", TAG, "AdsManager.OnRewardedFailedToPlayEvent");
        IncrementDelayValue();
    }

    private void OnRewardedShown(String adUnitId) {

    }

    private void OnRewardedLeavingApplication(String adUnitId) {

    }

    private void OnRewardedExpired(String adUnitId) {
        SayKitLog.Log("i", TAG, "AdsManager.OnRewardedExpiredEvent");
        fetchRewarded();
    }

    private void OnRewardedClicked(String networkName) {
        SayKit.trackEvent("rewarded_click", networkName);
    }

    /**
     * Reports wasRewarded, so closing without a reward callback gives false; the listener is
     * cleared so it is called only once, and a new load is requested after every close.
     */
    private void OnRewardedClosed(String adUnitId) {
        SayKitLog.Log("i", TAG, "AdsManager.OnRewardedClosedEvent");

        if (_useMaxMed) {
            SayKit.trackEvent("rewarded_imp", 0, 0, "");
        }

        if (_rewardedListener != null) {
            _rewardedListener.onRewardedAdFinished(wasRewarded);
            _rewardedListener = null;
        }

        fetchRewarded();
        SayKit.trackEvent("rewarded_close", adUnitId);
    }

    private void OnMaxRewardedShowFailed(String adUnitId, int errorCode) {
        OnRewardedShowFailed(adUnitId, String.valueOf(errorCode));
    }
    /**
     * Finishes the listener with false and queues a reload without changing the retry delay.
     */
    private void OnRewardedShowFailed(String adUnitId, String errorData) {
        SayKit.trackEvent("rewarded_error", errorData);

        if (_rewardedListener != null) {
            _rewardedListener.onRewardedAdFinished(false);
            _rewardedListener = null;
        }

        fetchRewarded();
    }

    /**
     * The reward's label and amount are not forwarded; the handler receives empty strings and 0.
     */
    private void OnMaxRewardedReceivedReward(String adUnitId, MaxReward reward) {
        OnRewardedReceivedReward(adUnitId, "", 0, "");
    }
    /**
     * The rewarded impression is recorded here rather than on close, so only rewarded views set
     * the rewarded cooldown time and count toward the group period limit.
     */
    private void OnRewardedReceivedReward(String adUnitId, String rewardLabel, float amount, String networkName) {
        lastRewardedShowedAt = Utils.getCurrentTimestamp();
        wasRewarded = true;
        saveNewImpression("r", lastRewardedShowedAt, networkName);
        updateImpression(lastRewardedPlace);
    }

    /**
     * Like isInterstitialAvailable, but unknown places take the rewarded default and there is no
     * premium check; a not-loaded result is tracked through trackPlaceEvent's rate limit.
     */
    public boolean isRewardedAvailable(String place) {
        if (!initialized) {
            return false;
        }

        if (place == null) {
            place = "ad_rewarded_null";
        } else if (place.equals("")) {
            place = "ad_rewarded_empty";
        }

        if (shouldSkipPlace(place, true)) {
            return false;
        }

        if (!hasRewarded()) {
            trackPlaceEvent(place, "rewarded_not_loaded");
            return false;
        }

        return true;
    }


    /**
     * Returns true to block an ad for the place; before remote config is initialized nothing is
     * blocked. The place status picks the rule: off blocks, always allows, and skip applies the
     * group rules in order (after-start window, forced impression, cooldowns, period cap). Any
     * other status blocks.
     */
    private boolean shouldSkipPlace(String place, boolean isRewardedCheck) {

        if (!RemoteConfigManager.initialized) {
            return false;
        }

        RemoteConfigAdsPlace storedPlace = SayKit.remoteConfig().findAdsPlace(place);
        if (storedPlace == null) {
            trackPlaceEvent(place, "ads_place_not_found");
            // Unknown places get a made-up entry: rewarded ones always show, interstitial ones use
            // the skip rules of the group "default".
            storedPlace = new RemoteConfigAdsPlace();
            if (isRewardedCheck) {
                storedPlace.type = "rewarded";
                storedPlace.status = ADS_PLACE_STATUS_ALWAYS;
            }
            else {
                storedPlace.type = "interstitial";
                storedPlace.status = ADS_PLACE_STATUS_SKIP;
            }
            storedPlace.place = place;
            storedPlace.group = "default";
        }

        // Disabled
        if (storedPlace.status.equals(ADS_PLACE_STATUS_OFF)) {
            trackPlaceEvent(place, "ads_off");
            return true;
        }
        // Shows all ads
        else if (storedPlace.status.equals(ADS_PLACE_STATUS_ALWAYS)) {
            return false;
        }

        // Uses AdsPlaceGroup
        else if (storedPlace.status.equals(ADS_PLACE_STATUS_SKIP)) {
            RemoteConfigAdsGroup storedGroup = SayKit.remoteConfig().findAdsGroup(storedPlace.group);
            if (storedGroup == null) {
                trackPlaceEvent(storedPlace.group, "ads_group_not_found");
                // A skip-status place whose group is missing is always blocked.
                return true;
            }
            int currentTimestamp = Utils.getCurrentTimestamp();

            // Skip ads after start
            if (currentTimestamp - startedAt <= GetSkipAfterStart(storedGroup.skip_after_start)) {
                // Example: skip_after_start 30, startedAt 1000 and now 1025 give 25 <= 30, so
                // blocked; at 1031 this rule passes.
                trackPlaceEvent(place, "ads_skip_start");
                return true;
            }

            // Force interstitial
            if (storedGroup.force_impression_every > 0) {
                // Counts requests per group in memory, only when more than one second has passed
                // since the last counted one, so an availability check and a show in the same
                // second count once. Every force_impression_every-th count allows the ad and skips
                // the cooldown and period checks below; with 3, counts 1 and 2 go on to those
                // checks and count 3 is forced.
                Integer requestsCount = placeRequests.get(storedGroup.group);
                if (requestsCount == null) {
                    requestsCount = 0;
                }
                int lastPlaceRequest = 0;
                Integer storedLastRequest = placeLastRequest.get(storedGroup.group);
                if (storedLastRequest != null) {
                    lastPlaceRequest = storedLastRequest;
                }

                if (currentTimestamp - lastPlaceRequest > 1) {
                    requestsCount++;
                    placeRequests.put(storedGroup.group, requestsCount);
                    placeLastRequest.put(storedGroup.group, currentTimestamp);
                }

                if (requestsCount % storedGroup.force_impression_every == 0) {
                    trackPlaceEvent(place, "ads_force_impression");
                    return false;
                }
            }

            // Skip ads after last interstitial/rewarded
            if (currentTimestamp - lastIntersititalShowedAt <= GetSkipAfterInterstitial(storedGroup.skip_after_interstitial) ||
                    currentTimestamp - lastRewardedShowedAt <= GetSkipAfterRewarded(storedGroup.skip_after_rewarded)) {
                // Cooldown: blocked within skip_after_interstitial seconds of the last
                // interstitial or skip_after_rewarded seconds of the last reward; e.g. 60 with an
                // interstitial 45 seconds ago blocks.
                trackPlaceEvent(place, "ads_skip");
                return true;
            }

            // Skip ads by limit per period
            if (storedGroup.skip_period_duration > 0) {

                // Period cap from the counters updateImpression keeps: blocked while the period
                // has not ended and its impressions have reached skip_period_limit. Example: limit
                // 3, period ending at 5600, now 5200 and 3 impressions block; at 5601 ads are
                // allowed again.
                Integer periodEnd = StorageManager.getInstance().adsGroupPeriodEnds().get(storedGroup.group);
                Integer periodImpressions = StorageManager.getInstance().adsGroupPeriodImpressions().get(storedGroup.group);

                if (periodImpressions == null) {
                    periodImpressions = 0;
                }
                if (periodEnd == null) {
                    periodEnd = 0;
                }

                if (periodEnd >= currentTimestamp && periodImpressions >= storedGroup.skip_period_limit) {
                    trackPlaceEvent(place, "ads_skip_period");
                    return true;
                }
            }

            return false;
        }

        // Unknown status
        return true;
    }

    /**
     * Last send time for each place and event pair.
     */
    private Map<String, Integer> placesLastEvent = new HashMap<String, Integer>();
    private int _lastTrackPlaceEventTimestamp = 5;
    /**
     * Sends an analytics event for the place: the first time always, then at most once per 15
     * seconds per place and event pair; calls inside the window are dropped, not delayed. A null
     * place is keyed and sent as "null".
     */
    private void trackPlaceEvent(String place, String event) {
        if (place == null) {
            place = "null";
        }

        String placeKey = place + "_" + event;
        Integer lastTimestamp = placesLastEvent.get(placeKey);
        if (lastTimestamp != null) {
            int dif = Utils.getCurrentTimestamp() - lastTimestamp;
            if (dif >= 15) {
                placesLastEvent.put(placeKey, Utils.getCurrentTimestamp());
                SayKit.trackEvent(event, place);
            }
        }
        else {
            placesLastEvent.put(placeKey, Utils.getCurrentTimestamp());
            SayKit.trackEvent(event, place);
        }
    }

    // Skip After Values
    private static int GetSkipAfterInterstitial(int seconds) {
        // These three helpers return the configured seconds unchanged.
        return seconds;
    }
    private static int GetSkipAfterRewarded(int seconds) {
        return seconds;
    }
    private static int GetSkipAfterStart(int seconds) {
        return seconds;
    }

    /**
     * Place status values that shouldSkipPlace compares against.
     */
    private final String ADS_PLACE_STATUS_OFF = "off";
    private final String ADS_PLACE_STATUS_ALWAYS = "always";
    private final String ADS_PLACE_STATUS_SKIP = "skip";

    /**
     * Per-group request counts and their last counted times for forced impressions, held only in
     * memory, unlike the period counters saved through StorageManager; updateImpression resets the
     * count to 0.
     */
    private final Map<String, Integer> placeRequests = new HashMap<String, Integer>();
    private final Map<String, Integer> placeLastRequest = new HashMap<String, Integer>();


    /**
     * Type is "i" for interstitial or "r" for rewarded; the record goes to ImpressionLogManager
     * with the network name.
     */
    private void saveNewImpression(String type, int time, String adnetwork) {
        ImpressionObject impression = new ImpressionObject(type, time);
        ImpressionLogManager.getInstance().SaveNewImpression(impression, adnetwork);
    }

    /**
     * Updates the group counters after an impression. Places or groups absent from remote config
     * are ignored, so made-up default places never count toward the period cap.
     */
    private void updateImpression(String place) {
        RemoteConfigAdsPlace storedPlace = SayKit.remoteConfig().findAdsPlace(place);
        if (storedPlace == null) {
            return;
        }
        RemoteConfigAdsGroup storedGroup = SayKit.remoteConfig().findAdsGroup(storedPlace.group);
        if (storedGroup == null) {
            return;
        }

        int currentTimestamp = Utils.getCurrentTimestamp();

        // An impression restarts the group's forced-impression count.
        placeRequests.put(storedGroup.group, 0);

        Integer periodEnd = StorageManager.getInstance().adsGroupPeriodEnds().get(storedGroup.group);
        Integer periodImpressions = StorageManager.getInstance().adsGroupPeriodImpressions().get(storedGroup.group);

        if (periodEnd == null)
            periodEnd = 0;
        if (periodImpressions == null)
            periodImpressions = 0;

        // A missing or ended period starts a new one. Example: duration 600, now 5000 and stored
        // end 4900 give end 5600 and reset the count, so this impression becomes 1.
        if (periodEnd < currentTimestamp) {
            periodEnd = currentTimestamp + storedGroup.skip_period_duration;
            StorageManager.getInstance().adsGroupPeriodEnds().put(storedGroup.group, periodEnd);
            periodImpressions = 0;
        }

        periodImpressions = periodImpressions + 1;
        // Keeps the stored count at least 1 when the stored value was below 0.
        if (periodImpressions < 1) {
            periodImpressions = 1;
        }

        StorageManager.getInstance().adsGroupPeriodImpressions().put(storedGroup.group, periodImpressions);
        // Both counters are saved through StorageManager after every impression.
        StorageManager.getInstance().save();
    }

    /**
     * Backoff for fetchRoutine: each failure doubles m_pow and sets delayValue to (m_pow - 1) / 4
     * seconds until it reaches the 10-second cap, which holds until CleanDelayValue. After a
     * reset, failures give 0.25, 0.75, 1.75, 3.75 and 7.75, then 15.75, which is capped to 10.
     */
    private static void IncrementDelayValue() {
        try {
            if (isMaxDelayAchieved) {
                delayValue = m_maxDelaySeconds;
            } else {
                m_pow <<= 1;
                float loadDelayMultiplier = m_pow - 1;
                delayValue = (float)((0.5d * loadDelayMultiplier) / 2.0d);
                if (delayValue >= m_maxDelaySeconds) {
                    isMaxDelayAchieved = true;
                    delayValue = m_maxDelaySeconds;
                }
            }

            SayKitLog.Log("i", TAG, "AdsManager IncrementDelayValue " + delayValue);
        } catch (Exception e) {
            SayKitLog.Log("i", TAG, "AdsManager.IncrementDelayValue error " + e.getMessage());
            CleanDelayValue();
        }

    }

    /**
     * Called on every successful load of either kind; returns the shared delay to 0.5 seconds and
     * restarts the backoff sequence.
     */
    private static void CleanDelayValue() {
        delayValue = 0.5f;
        isMaxDelayAchieved = false;
        m_pow = 1;
        SayKitLog.Log("i", TAG, "AdsManager CleanDelayValue " + delayValue);
    }

    

    /**
     * Load successes of all three formats; banner loads go to an empty handler, the others set the
     * cached ready flags.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {
        if (ad.getFormat() == MaxAdFormat.BANNER) {
            OnMaxBannerShown(ad.getAdUnitId());
        }
        if (ad.getFormat() == MaxAdFormat.INTERSTITIAL) {
            OnMaxInterstitialLoaded(ad.getAdUnitId());
        }
        if (ad.getFormat() == MaxAdFormat.REWARDED) {
            OnMaxRewardedLoaded(ad.getAdUnitId());
        }
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
    
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
    
    }

    /**
     * Display of an interstitial queues its next load; the rewarded handler is empty.
     */
    @Override
    public void onAdDisplayed(MaxAd ad) {
        if (ad.getFormat() == MaxAdFormat.INTERSTITIAL) {
            OnInterstitialShown(ad.getAdUnitId(), ad.getNetworkName());
        }
        if (ad.getFormat() == MaxAdFormat.REWARDED) {
            OnRewardedShown(ad.getAdUnitId());
        }
    }

    /**
     * Closing is where interstitial impressions are recorded and the listeners of both kinds are
     * finished.
     */
    @Override
    public void onAdHidden(MaxAd ad) {
        if (ad.getFormat() == MaxAdFormat.INTERSTITIAL) {
            OnInterstitialDismissed(ad.getAdUnitId());
        }
        if (ad.getFormat() == MaxAdFormat.REWARDED) {
            OnRewardedClosed(ad.getAdUnitId());
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        if (ad.getFormat() == MaxAdFormat.INTERSTITIAL) {
            OnInterstitialClicked(ad.getNetworkName());
        }
        if (ad.getFormat() == MaxAdFormat.REWARDED) {
            OnRewardedClicked(ad.getNetworkName());
        }
        if (ad.getFormat() == MaxAdFormat.BANNER) {
            OnBannerClick(ad.getNetworkName());
        }
    }

    /**
     * Load failures carry no MaxAd, so the unit id decides the kind; ids matching neither are
     * ignored, and if both ids were equal the interstitial branch would win.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        if (adUnitId.equals(interstitialAdUnitId)) {
            OnMaxInterstitialFailed(adUnitId, error.getCode());
        } else if (adUnitId.equals(rewardedAdUnitId)) {
            OnMaxRewardedFailed(adUnitId, error.getCode());
        }
    }

    /**
     * Display failures finish the pending listener and queue a reload.
     */
    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if (ad.getFormat() == MaxAdFormat.INTERSTITIAL) {
            OnMaxInterstitialShowFailed(ad.getAdUnitId(), error.getCode());
        }
        if (ad.getFormat() == MaxAdFormat.REWARDED) {
            OnMaxRewardedShowFailed(ad.getAdUnitId(), error.getCode());
        }
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
    
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
    
    }

    /**
     * Only rewarded-format rewards are forwarded; this sets wasRewarded, which OnRewardedClosed
     * reports.
     */
    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        if (ad.getFormat() == MaxAdFormat.REWARDED) {
            OnMaxRewardedReceivedReward(ad.getAdUnitId(), reward);
        }
    }
}
