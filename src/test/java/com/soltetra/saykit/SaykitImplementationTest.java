/*
 * Tests the bridge methods the game calls on SaykitImplementation, each after a fresh MainActivity
 * launch that waits for SayKit's init. Results are read from three places: the engine's record of
 * callbacks, the JSON events logged under SayKitEvents, and SayKit's singletons such as
 * StorageManager and the remote config. Because those singletons keep their state for the whole
 * process, a test that changes a flag or config value restores it in finally, and checks read the
 * latest event of a name rather than the first.
 */
package com.soltetra.saykit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import by.pellevan.saykit.SayKit;
import by.pellevan.saykit.managers.AnalyticsEvent;
import by.pellevan.saykit.managers.AttributionManager;
import by.pellevan.saykit.managers.ImpressionLogManager;
import by.pellevan.saykit.managers.StorageManager;
import by.pellevan.saykit.migrants.SayPromo;
import by.pellevan.saykit.models.ImpressionObject;
import by.pellevan.saykit.models.NetworkReachability;
import by.pellevan.saykit.services.FPSCounterService;
import by.pellevan.saykit.services.InternetReachabilityService;
import by.pellevan.saykit.utils.PlayerPrefs;

import com.applovin.mediation.ads.MaxAdView;
import com.google.gson.JsonObject;
import com.prilarex.engine.NativeEngine;
import com.soltetra.hustleguys.AppLaunch;
import com.soltetra.hustleguys.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * SayKit's jobs as the game reaches them through the bridge. SayKit starts once a process, so the
 * tests share it: a test that changes what others rely on puts it back.
 */
@RunWith(RobolectricTestRunner.class)
public class SaykitImplementationTest {
    /**
     * Placement passed to every ad call; the ad tests wait until an ad is available for it before
     * showing one.
     */
    private static final String ALWAYS = "extra_life";

    private MainActivity activity;

    @Before
    public void start() {
        // A fresh activity per test, whose launch also clears the engine's call record, so
        // callback checks only see this test's calls.
        activity = AppLaunch.launchWithSayKit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The latest event of that name, so a test reads the one it just caused; fails naming the
     * event if none was logged.
     */
    private static JsonObject event(String name) {
        List<JsonObject> events = AppLaunch.events(name);
        assertFalse("event " + name, events.isEmpty());
        return events.get(events.size() - 1);
    }

    private static int number(JsonObject event, String field) {
        return event.get(field).getAsInt();
    }

    private static String text(JsonObject event, String field) {
        return event.get(field).getAsString();
    }

    /**
     * Finds the ad view among the content view's children by type; null means no banner has been
     * added.
     */
    private static MaxAdView banner(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MaxAdView) {
                return (MaxAdView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void initialisesThroughAllStages() {
        assertTrue(SaykitImplementation.isInitialised());
        // Progress is exactly 1 once every init stage has finished.
        assertEquals(1f, SayKit.getInitializedProgress(), 0f);
        assertEquals("1.0.2", SayKit.runtimeInfo().version);
        // The studio's host cannot be reached from here.
        assertEquals(NetworkReachability.NotReachable, InternetReachabilityService.InternetReachability);
    }

    @Test
    public void anInterstitialShowsHandsTheIdBackAndIsFetchedAgain() {
        AppLaunch.idleUntil(() -> SayKit.isInterstitialAvailable(ALWAYS));
        // Counted before the show, since the impression log is a singleton that may already hold
        // entries from earlier tests.
        int impressions = ImpressionLogManager.getInstance().impressionData.Data.size();

        // 7 is the game's request id; the finished callback is expected to carry it back.
        assertTrue(SaykitImplementation.showInterstitial(7, ALWAYS));
        idle();

        assertTrue(NativeEngine.calls.contains("onInterstitialFinished(7)"));
        List<ImpressionObject> log = ImpressionLogManager.getInstance().impressionData.Data;
        assertEquals(impressions + 1, log.size());
        // Interstitial impressions are logged with type i.
        assertEquals("i", log.get(log.size() - 1).Type);
        // After a show a new ad is expected to be fetched for the same placement, with an
        // interstitial_fetch event.
        AppLaunch.idleUntil(() -> SayKit.isInterstitialAvailable(ALWAYS));
        assertFalse(AppLaunch.events("interstitial_fetch").isEmpty());
    }

    @Test
    public void aRewardedAdShowsAndReportsTheReward() {
        AppLaunch.idleUntil(() -> SaykitImplementation.isRewardedAvailable(ALWAYS));
        SaykitImplementation.trackRewardedOffer(ALWAYS);
        JsonObject offer = event("rewarded_offer");
        // The offer event is expected to carry level_id 1, value 1 and the placement as its text.
        assertEquals(List.of(1, 1, ALWAYS), List.of(number(offer, "level_id"), number(offer, "value"), text(offer, "text")));

        SaykitImplementation.showRewarded(3, ALWAYS);
        idle();

        // The callback carries the request id 3 and true for the reward.
        assertTrue(NativeEngine.calls.contains("onRewardedFinished(3, true)"));
    }

    @Test
    public void theBannerShowsAfterTheRatePopupAndHides() {
        StorageManager storage = StorageManager.getInstance();
        try {
            // While the rate popup has not been shown, a banner request adds no view.
            storage.rateAppPopupWasShowed = false;
            SaykitImplementation.showBanner();
            idle();
            assertNull(banner(activity));

            storage.rateAppPopupWasShowed = true;
            SaykitImplementation.showBanner();
            idle();
            assertEquals(View.VISIBLE, banner(activity).getVisibility());

            SaykitImplementation.hideBanner();
            idle();
            // Hiding keeps the view in place and sets it GONE.
            assertEquals(View.GONE, banner(activity).getVisibility());

            // With banner_disabled set in the remote config, a show request leaves the hidden
            // banner hidden.
            SayKit.remoteConfig().ads_settings.banner_disabled = 1;
            SaykitImplementation.showBanner();
            idle();
            assertEquals(View.GONE, banner(activity).getVisibility());
        } finally {
            // Put back because the config and storage outlive this test.
            SayKit.remoteConfig().ads_settings.banner_disabled = 0;
            storage.rateAppPopupWasShowed = false;
        }
    }

    @Test
    public void theRatePopupShowsOnceOpensTheStoreAndIsRemembered() {
        StorageManager storage = StorageManager.getInstance();
        try {
            storage.rateAppPopupWasShowed = false;
            assertTrue(SaykitImplementation.showRateApp());
            idle();
            AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(popup.isShowing());
            // The positive button is expected to start a view intent for the app's store page.
            popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals("https://play.google.com/store/apps/details?id=com.soltetra.hurryscurry", store.getDataString());

            // Once shown, the popup refuses to show again.
            assertFalse(SaykitImplementation.showRateApp());

            // The next launch reads it back.
            storage.rateAppPopupWasShowed = false;
            // init reloads storage from disk, so the flag coming back true proves it was saved.
            storage.init();
            assertTrue(storage.rateAppPopupWasShowed);
        } finally {
            storage.rateAppPopupWasShowed = false;
            // Saving the reset flag keeps later launches from reading the popup as shown.
            storage.save();
        }
    }

    @Test
    public void analyticsEventsAreBuiltAndHandedToTheTransport() {
        SaykitImplementation.trackLevelStarted("main", 3, 2, "forest");
        SaykitImplementation.trackChunkStarted("room", 4, "forest");
        SaykitImplementation.trackChunkCompleted("won");
        SaykitImplementation.trackStageStarted(2);
        SaykitImplementation.trackStageFailed(2, 1);
        SaykitImplementation.trackItem("sword", 5, 2, "shop");
        SaykitImplementation.trackScreen("menu");
        SaykitImplementation.trackSoftIncome(20, 100, "chest");
        SaykitImplementation.trackHardOutcome(30, 100, "skin");
        SaykitImplementation.trackEvent("tap", 4);
        // The argument is a start time in epoch seconds three seconds ago, and app_loaded reports
        // 3 as its level_id.
        SaykitImplementation.trackAplicationLoaded((int) (System.currentTimeMillis() / 1000) - 3);

        JsonObject level = event("level_started");
        assertEquals(List.of("main", 3, 2, "forest"), List.of(text(level, "tag"), number(level, "level"), number(level, "value"), text(level, "text")));
        JsonObject chunk = event("chunk_completed");
        // chunk_completed takes level id 4 and text room from the earlier chunk start, and its
        // data won from the completion call.
        assertEquals(List.of(4, "room", "won"), List.of(number(chunk, "level_id"), text(chunk, "text"), text(chunk, "data")));
        assertEquals(2, number(event("level_stage_failed"), "category"));
        JsonObject item = event("item");
        // The value is not simply the number passed: 2 with source shop comes out as 3, while an
        // empty source later gives 1.
        assertEquals(List.of(5, 3, "sword", "shop"), List.of(number(item, "level_id"), number(item, "value"), text(item, "text"), text(item, "data")));
        assertEquals("menu", text(event("screen"), "text"));
        assertEquals(List.of(20, 100), List.of(number(event("soft_income"), "level_id"), number(event("soft_income"), "value")));
        // The balances are expected as 120 and 70, which equal 100 plus the soft income of 20 and
        // 100 minus the hard outcome of 30.
        assertEquals(List.of(120, 70), List.of(number(event("hard_outcome"), "scurrency"), number(event("hard_outcome"), "hcurrency")));
        assertEquals(4, number(event("tap"), "level_id"));
        assertEquals(3, number(event("app_loaded"), "level_id"));
        // Every event is expected to carry the app key from the bundled settings.
        assertEquals("hurscra", text(event("tap"), "app_key"));
    }

    @Test
    public void aCompletedLevelCarriesScoreAsValueAndAttemptAsCategory() {
        SaykitImplementation.trackLevelCompleted("main", 3, 2, 500, "forest");
        JsonObject completed = event("level_completed");
        // Score 500 goes to value and attempt 2 to category.
        assertEquals(List.of(500, 2, "forest"), List.of(number(completed, "value"), number(completed, "category"), text(completed, "text")));
    }

    @Test
    public void anExtraLevelKeepsItsIdFromStartToEnd() throws InterruptedException {
        SaykitImplementation.trackLevelExtraStarted("bonus");
        assertEquals("bonus", text(event("level_extra_started"), "tag"));
        Thread.sleep(1100);
        SaykitImplementation.trackLevelExtraCompleted("bonus", 10);
        assertTrue(number(event("level_extra_completed"), "level_id") >= 1);
    }

    @Test
    public void clicksJoinItemAndValueAndAnUnknownItemSourceCountsAsFree() {
        SaykitImplementation.trackClick("shop", "buy");
        // Item and value are joined with a colon; an empty item gives the value alone.
        assertEquals("shop:buy", text(event("click"), "text"));
        SaykitImplementation.trackClick("", "close");
        assertEquals("close", text(event("click"), "text"));

        SaykitImplementation.trackItem("gem", 1, 9, "");
        // An empty source counts the item as free, so value is 1 though 9 was passed.
        assertEquals(1, number(event("item"), "value"));
    }

    @Test
    public void premiumStopsInterstitialsAndIsRemembered() {
        AppLaunch.idleUntil(() -> SayKit.isInterstitialAvailable(ALWAYS));
        try {
            // With premium on, interstitials are unavailable and a show returns false, yet the
            // engine still gets onInterstitialFinished with request id 9.
            SaykitImplementation.enablePremium();
            assertTrue(SaykitImplementation.isPremium());
            assertFalse(SayKit.isInterstitialAvailable(ALWAYS));
            assertFalse(SaykitImplementation.showInterstitial(9, ALWAYS));
            assertTrue(NativeEngine.calls.contains("onInterstitialFinished(9)"));

            // Reloading storage shows that premium was saved.
            StorageManager.getInstance().init();
            assertTrue(SaykitImplementation.isPremium());
            assertFalse(AppLaunch.events("premium_enabled").isEmpty());
        } finally {
            // Turning premium off in finally gives interstitials back to the other tests; the
            // checks after it confirm that.
            SayKit.disablePremium();
        }
        assertFalse(SaykitImplementation.isPremium());
        assertTrue(SayKit.isInterstitialAvailable(ALWAYS));
    }

    @Test
    public void gdprConsentIsGrantedRevokedRememberedAndHandedToTheAdSdk() {
        StorageManager storage = StorageManager.getInstance();
        // GDPR does not apply under the bundled config; a non-zero gdpr_applicable below makes it
        // apply.
        assertFalse(SaykitImplementation.isGdprApplicable());
        try {
            SayKit.remoteConfig().runtime.gdpr_applicable = 1600000000;
            assertTrue(SaykitImplementation.isGdprApplicable());

            SayKit.grantGdprConsent();
            assertTrue(AppLaunch.logged("AppLovinSdk", "user consent true"));
            // Cleared in memory, then reloaded, to prove the grant was stored.
            storage.consetWasGranted = false;
            storage.init();
            assertTrue(storage.consetWasGranted);

            SaykitImplementation.revokeGdprConsent();
            assertFalse(storage.consetWasGranted);
            assertTrue(AppLaunch.logged("AppLovinSdk", "user consent false"));
            // Revoking also resets the stored consent timestamp to 0.
            assertEquals(0, PlayerPrefs.GetInt("SAYKIT_GDPR_TIMESTAMP"));
            assertFalse(AppLaunch.events("gdpr_revoke_consent").isEmpty());
        } finally {
            SayKit.remoteConfig().runtime.gdpr_applicable = 0;
        }
    }

    @Test
    public void gameConfigValuesComeFromTheConfig() {
        // Values come from the bundled game config; a missing key returns the default given, and a
        // missing string is empty.
        assertEquals(3, SaykitImplementation.getGameConfigInt("start_lives", 1));
        assertEquals(1.5f, SaykitImplementation.getGameConfigFloat("speed_multiplier", 1f), 0f);
        assertTrue(SaykitImplementation.getGameConfigString("store_url").endsWith("id=com.soltetra.hurryscurry"));
        assertEquals(8, SaykitImplementation.getGameConfigInt("missing", 8));
        assertEquals(0.25f, SaykitImplementation.getGameConfigFloat("missing", 0.25f), 0f);
        assertEquals("", SaykitImplementation.getGameConfigString("missing"));
    }

    @Test
    public void localizedStringsComeBackAndAMissingKeyGivesNull() {
        assertEquals("You got {1} coins!", SaykitImplementation.getLocalizedString("reward_coins"));
        // The placeholder {1} is replaced by the first extra argument.
        assertEquals("You got 50 coins!", SayKit.getLocalizedString("reward_coins", "50"));
        // A missing message gives null, unlike a missing game-config string, which gives an empty
        // string.
        assertNull(SaykitImplementation.getLocalizedString("no_such_message"));
    }

    @Test
    public void theBundledSettingsChoseAdjust() {
        // Attribution runs just after SayKit counts as initialised.
        AppLaunch.idleUntil(() -> !AttributionManager.Attribution.isEmpty());
        // Provider and token come from the bundled settings.
        assertEquals("adjust", AttributionManager.Attribution);
        assertEquals("hurscra-adjust-token", AttributionManager.AttributionToken);
    }

    @Test
    public void fpsAndMemoryAreReported() throws InterruptedException {
        // A report needs two seconds since the last one and the FPS routine waits twenty, so two
        // seconds after this call exactly one of the next two reports.
        FPSCounterService.getInstance().reportFps();
        for (int frame = 0; frame < 60; frame++) {
            FPSCounterService.getInstance().update();
        }
        Thread.sleep(2100);
        // Counted after the sleep so only the two reports below are compared.
        int before = AppLaunch.events("fps").size();
        FPSCounterService.getInstance().reportFps();
        FPSCounterService.getInstance().reportFps();
        assertEquals(before + 1, AppLaunch.events("fps").size());
        // Sixty frames in two or three seconds.
        assertTrue(AppLaunch.events("fps").get(before).get("level_id").getAsInt() >= 20);

        // Across two calls the total memory is logged once and the available memory each time.
        AnalyticsEvent.trackAvailableMemory();
        AnalyticsEvent.trackAvailableMemory();
        assertEquals(1, AppLaunch.events("memory_total").size());
        assertEquals(2, AppLaunch.events("memory_available").size());
    }

    @Test
    public void saypromoTellsWhichAppsAreInstalled() {
        // The app's own package is installed under Robolectric; another package counts as
        // installed once added to the shadow package manager.
        assertTrue(SayPromo.isAppInstalled("com.soltetra.hurryscurry"));
        assertFalse(SayPromo.isAppInstalled("com.example.other"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(SayPromo.isAppInstalled("com.example.other"));
    }
}
