/*
 * Writes saykit.json into the files directory before launching, as an earlier run would leave it,
 * then checks that SayKit reads it back: the stored device id, consent and rate-popup flag, and
 * that a banner asked for before init is added to the content view once init is done.
 */
package com.soltetra.saykit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import by.pellevan.saykit.SayKit;

import com.applovin.mediation.ads.MaxAdView;
import com.soltetra.hustleguys.AppLaunch;
import com.soltetra.hustleguys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A launch after an earlier one: SayKit's stored state comes back with it. */
@RunWith(RobolectricTestRunner.class)
public class SayKitRelaunchTest {
    @Test
    public void storedStateComesBackAndABannerAskedForBeforeInitShowsAfterIt() throws Exception {
        // The keys are spelled as the storage reads them; the granted consent is later expected in
        // the AppLovinSdk log as user consent true.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "saykit.json").toPath(),
                "{\"idfv\":\"device-1\",\"consetWasGranted\":true,\"rateAppPopupWasShowed\":true}".getBytes(StandardCharsets.UTF_8));

        // Asked for before SayKit has even started, the banner waits for the end of its init.
        SayKit.showBanner();
        MainActivity activity = AppLaunch.launch().get();
        AppLaunch.idleUntil(() -> SayKit.isInitialized());

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is added only after init, so the test waits until the content view's last
        // child is the ad view.
        AppLaunch.idleUntil(() -> content.getChildAt(content.getChildCount() - 1) instanceof MaxAdView);
        assertEquals(View.VISIBLE, content.getChildAt(content.getChildCount() - 1).getVisibility());

        // The stored rate-popup flag is true, so the popup is expected not to show again.
        assertFalse(SaykitImplementation.showRateApp());
        assertTrue(AppLaunch.logged("AppLovinSdk", "user consent true"));
        assertEquals("device-1", SayKit.runtimeInfo().idfv);
        assertEquals("device-1", AppLaunch.events("app_start").get(0).get("idfv").getAsString());
        // Nothing was fetched before the start, so both watchdogs fire at once.
        assertFalse(AppLaunch.events("interstitial_watchdog").isEmpty());
        assertFalse(AppLaunch.events("rewarded_watchdog").isEmpty());
    }
}
