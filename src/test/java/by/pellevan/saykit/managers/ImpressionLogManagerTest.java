/*
 * Simulates app launches by writing the impression log file and rebuilding the manager. It then
 * records impressions and reads the ping events back from the JSON that SayKitEvents logs.
 * ping_events lists the pings that may fire; the tests check that each fires once across launches
 * and that days count from the first start.
 */
package by.pellevan.saykit.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import by.pellevan.saykit.migrants.SayKitLog;
import by.pellevan.saykit.models.ImpressionObject;
import by.pellevan.saykit.models.RemoteConfigAdsSettings;
import by.pellevan.saykit.services.FileSystemService;
import by.pellevan.saykit.utils.ClientProperties;
import by.pellevan.saykit.utils.Utils;

import com.google.gson.JsonParser;
import com.soltetra.hustleguys.AppLaunch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The impression log and the imp_dN_i / ltv_dN_i pings that it sends once each. */
@RunWith(RobolectricTestRunner.class)
public class ImpressionLogManagerTest {
    /**
     * Taken once per test instance, so every timestamp in a test shares one base.
     */
    private final int now = Utils.getCurrentTimestamp();

    @Before
    public void start() {
        ClientProperties.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        RuntimeInfoManager.initialized = true;
        SayKitLog.SetDebugFlag(1);
        RemoteConfigManager.config.ads_settings = new RemoteConfigAdsSettings();
        RemoteConfigManager.config.ads_settings.ping_events = "imp_d1_1,imp_d1_3,imp_d2_1,ltv_d1_1";
    }

    /** The log as a launch finds it, the app first started at that time. */
    private static ImpressionLogManager launch(int firstStart) {
        // 0 keeps the file the previous launch wrote, so counts carry over between launches.
        if (firstStart != 0) {
            FileSystemService.getInstance().SaveDataToFile("saykit_impression_log.txt", "{\"FirstStartTimestamp\": " + firstStart + "}");
        }
        // Clearing the singleton makes getInstance build a new manager whose Init rereads the
        // file, as a fresh launch would.
        ImpressionLogManager.instance = null;
        ImpressionLogManager log = ImpressionLogManager.getInstance();
        log.Init();
        return log;
    }

    private static List<String> pings() {
        // Only lines starting with "{" are event records; other lines under that tag are skipped.
        return ShadowLog.getLogsForTag("SayKitEvents").stream().filter(item -> item.msg.startsWith("{"))
                .map(item -> JsonParser.parseString(item.msg).getAsJsonObject().get("event").getAsString())
                .filter(event -> event.startsWith("imp_") || event.startsWith("ltv_"))
                .collect(Collectors.toList());
    }

    @Test
    public void impressionsSendEachConfiguredPingOnceAcrossLaunches() {
        // 100 seconds after the first start is still day 1, so one impression fires imp_d1_1.
        launch(now - 100).SaveNewImpression(new ImpressionObject("i", now), "");
        assertEquals(List.of("imp_d1_1"), pings());

        // A rewarded impression counts twice; its CPM of 1500 reaches the first LTV step.
        launch(0).SaveNewImpression(new ImpressionObject("r", now), "{\"cpm\": 1500}");
        assertEquals(List.of("imp_d1_1", "imp_d1_3", "ltv_d1_1"), pings());
        // Each ping also reaches Firebase, with an empty value.
        assertTrue(AppLaunch.logged("FirebaseAnalytics", "imp_d1_3 Bundle[{value=}]"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(item -> item.msg.startsWith("ads_earnings Bundle[{value=0.015")));
    }

    @Test
    public void daysCountUpFromTheFirstStart() {
        launch(now - 90000).SaveNewImpression(new ImpressionObject("i", now), "");
        // 90000 seconds is 25 hours, past the 86400 of one day, so the impression counts on day 2
        // and imp_d1_1 does not fire.
        assertEquals(List.of("imp_d2_1"), pings());
    }
}
