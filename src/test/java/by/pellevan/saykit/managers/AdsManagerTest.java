/*
 * Drives AdsManager through SayKit's public calls after a full app launch, checking both the
 * answers and the events sent. Each test adds groups and places to the live remote config, asks
 * isInterstitialAvailable and reads the events back by name. An event's text field holds the place
 * or group it concerns. The back-off test instead calls the load callbacks directly and reads the
 * logged delay values.
 */
package by.pellevan.saykit.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import by.pellevan.saykit.SayKit;
import by.pellevan.saykit.models.RemoteConfigAdsGroup;
import by.pellevan.saykit.models.RemoteConfigAdsPlace;
import by.pellevan.saykit.utils.Utils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.soltetra.hustleguys.AppLaunch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The placement rules and the fetch back-off, on SayKit as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /**
     * Shared by the fake loaded ad and the failure calls, so both refer to the same unit.
     */
    private static final String INTERSTITIAL_UNIT = "hurscra-interstitial";

    @Before
    public void start() {
        AppLaunch.launchWithSayKit();
        // With an interstitial loaded, availability depends only on the placement rules.
        awaitInterstitial();
    }

    private static void awaitInterstitial() {
        AppLaunch.idleUntil(() -> AdsManager.getInstance().hasInterstitial());
    }

    /** A group that skips nothing until a test sets a rule. */
    private static RemoteConfigAdsGroup group(String name) {
        RemoteConfigAdsGroup group = new RemoteConfigAdsGroup();
        group.group = name;
        group.skip_after_start = -1;
        group.skip_after_interstitial = -1;
        group.skip_after_rewarded = -1;
        // Added to the live config, so its rules apply from the next availability check.
        SayKit.remoteConfig().ads_groups.add(group);
        return group;
    }

    private static String place(String name, String group, String status) {
        RemoteConfigAdsPlace place = new RemoteConfigAdsPlace();
        place.place = name;
        place.group = group;
        place.status = status;
        SayKit.remoteConfig().ads_places.add(place);
        return name;
    }

    private static boolean available(String place) {
        return SayKit.isInterstitialAvailable(place);
    }

    private static List<String> placesOf(String event) {
        // Gives the place or group names from each matching event, in send order.
        return AppLaunch.events(event).stream().map(item -> item.get("text").getAsString()).collect(Collectors.toList());
    }

    private static void show(String place) {
        assertTrue(SayKit.showInterstitial(place, null));
        // Runs the tasks the show posted to the main looper, then waits for a new interstitial so
        // later checks have an ad.
        shadowOf(Looper.getMainLooper()).idle();
        awaitInterstitial();
    }

    @Test
    public void offNeverShowsAlwaysAlwaysDoesAndEachPlaceEventIsSentOnce() {
        String off = place("off_place", "default", "off");
        assertFalse(available(off));
        // Asking twice still yields a single ads_off event.
        assertFalse(available(off));
        assertEquals(List.of(off), placesOf("ads_off"));

        group("free");
        // In a group with no rules, both the always and the skip status are available.
        assertTrue(available(place("always_place", "free", "always")));
        assertTrue(available(place("skip_place", "free", "skip")));
    }

    @Test
    public void aPlaceInAMissingGroupIsSkippedAndAnUnknownPlaceFallsUnderDefault() {
        assertFalse(available(place("lost_place", "no_such_group", "skip")));
        // The event names the missing group, not the place.
        assertEquals(List.of("no_such_group"), placesOf("ads_group_not_found"));

        SayKit.remoteConfig().findAdsGroup("default").skip_after_start = 3600;
        // An unknown place falls under the default group; with a 3600-second start cooldown just
        // after launch it is skipped, and both events name it.
        assertFalse(available("unknown_place"));
        assertEquals(List.of("unknown_place"), placesOf("ads_place_not_found"));
        assertEquals(List.of("unknown_place"), placesOf("ads_skip_start"));

        SayKit.remoteConfig().findAdsGroup("default").skip_after_start = -1;
        SayKit.remoteConfig().findAdsGroup("default").skip_after_interstitial = -1;
        SayKit.remoteConfig().findAdsGroup("default").skip_after_rewarded = -1;
        // With all three cooldowns off, the same unknown place is available.
        assertTrue(available("unknown_place"));
    }

    @Test
    public void cooldownsAfterTheStartAndAfterAnAdSkipThePlace() {
        group("fresh").skip_after_start = 3600;
        // The app started moments ago, well inside the 3600-second start cooldown.
        assertFalse(available(place("fresh_place", "fresh", "skip")));

        // Showing an ad starts the after-interstitial clock that the calm group's rule checks.
        show(place("now_place", "free", "always"));
        group("calm").skip_after_interstitial = 3600;
        assertFalse(available(place("calm_place", "calm", "skip")));
        assertEquals(List.of("calm_place"), placesOf("ads_skip"));
    }

    @Test
    public void aPeriodLimitSkipsUntilThePeriodEnds() {
        RemoteConfigAdsGroup limited = group("limited");
        limited.skip_period_duration = 3600;
        limited.skip_period_limit = 1;
        String place = place("limited_place", "limited", "skip");
        assertTrue(available(place));

        show(place);
        // The shown ad counts against its group and reaches the limit of 1.
        assertEquals(Integer.valueOf(1), StorageManager.getInstance().adsGroupPeriodImpressions().get("limited"));
        assertFalse(available(place));
        assertEquals(List.of(place), placesOf("ads_skip_period"));

        // An end one second in the past closes the period, so the limit no longer applies.
        StorageManager.getInstance().adsGroupPeriodEnds().put("limited", Utils.getCurrentTimestamp() - 1);
        assertTrue(available(place));
    }

    @Test
    public void everyNthRequestForcesAnImpression() throws InterruptedException {
        RemoteConfigAdsGroup forced = group("forced");
        forced.skip_period_duration = 3600;
        // A limit of 0 skips every request while the period lasts, and the end set an hour ahead
        // keeps it running.
        forced.skip_period_limit = 0;
        forced.force_impression_every = 2;
        StorageManager.getInstance().adsGroupPeriodEnds().put("forced", Utils.getCurrentTimestamp() + 3600);
        String place = place("forced_place", "forced", "skip");

        assertFalse(available(place));
        assertFalse(available(place));
        // Requests count once every two seconds at most.
        Thread.sleep(2100);
        // The two quick requests count as one and this one counts second, so with every 2 the
        // request is forced through and reported.
        assertTrue(available(place));
        assertEquals(List.of(place), placesOf("ads_force_impression"));
    }

    @Test
    public void showingBeforeTheFetchRoutineHasMadeTheAdsShowsNothing() {
        // A separate instance rather than the singleton, so its fetch routine has made no ads yet.
        AdsManager early = new AdsManager();
        early.initRoutine();
        String place = place("early_place", "default", "always");
        assertFalse(early.showInterstitial(place, null));
        // Starts true, so the assertion also proves the callback ran and passed false; the array
        // lets the lambda write the result.
        Boolean[] rewarded = { true };
        early.showRewarded(place, result -> rewarded[0] = result);
        assertFalse(rewarded[0]);
    }

    private static MaxAd interstitial() {
        // Reports the interstitial format and the test unit, so the callbacks treat it as that
        // unit's load.
        return new MaxAd() {
            @Override
            public MaxAdFormat getFormat() {
                return MaxAdFormat.INTERSTITIAL;
            }

            @Override
            public String getAdUnitId() {
                return INTERSTITIAL_UNIT;
            }

            @Override
            public String getNetworkName() {
                return "AppLovin";
            }
        };
    }

    private static List<String> delays() {
        // Keeps the last word of each increment or clean line, which is the delay value.
        return ShadowLog.getLogsForTag("SayKit").stream().map(item -> item.msg)
                .filter(message -> message.startsWith("AdsManager IncrementDelayValue") || message.startsWith("AdsManager CleanDelayValue"))
                .map(message -> message.substring(message.lastIndexOf(' ') + 1))
                .collect(Collectors.toList());
    }

    @Test
    public void loadFailuresBackOffUpToTenSecondsAndALoadResetsIt() {
        AdsManager ads = AdsManager.getInstance();
        MaxError noFill = () -> MaxError.NO_FILL;
        // Clears earlier logs so only this sequence is read.
        ShadowLog.reset();
        ads.onAdLoaded(interstitial());
        for (int i = 0; i < 7; i++) {
            ads.onAdLoadFailed(INTERSTITIAL_UNIT, noFill);
        }
        ads.onAdLoaded(interstitial());
        ads.onAdLoadFailed(INTERSTITIAL_UNIT, noFill);
        ads.onAdLoaded(interstitial());

        // Each failure doubles the delay and adds 0.25: starting at 0.25, then 0.75, 1.75, 3.75,
        // 7.75, then 15.75 capped at 10.0. Each load logs 0.5 and makes the next failure start
        // again at 0.25.
        assertEquals(List.of("0.5", "0.25", "0.75", "1.75", "3.75", "7.75", "10.0", "10.0", "0.5", "0.25", "0.5"), delays());
    }
}
