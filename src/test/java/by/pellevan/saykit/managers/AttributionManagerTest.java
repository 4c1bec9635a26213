/*
 * Runs AttributionManager.RunAttribution against a bare activity with the bundled settings asset
 * swapped for test strings. It checks which kit logged a start and which attribution events were
 * sent. The FileSystemService singleton is replaced by reflection so the manager's getInstance
 * returns the stub; setting it back to null makes the next getInstance build a real one.
 */
package by.pellevan.saykit.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import by.pellevan.saykit.migrants.SayKitLog;
import by.pellevan.saykit.services.FileSystemService;
import by.pellevan.saykit.utils.ClientProperties;

import com.soltetra.hustleguys.AppLaunch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/** The attribution kit that the bundled settings name. */
@RunWith(RobolectricTestRunner.class)
public class AttributionManagerTest {
    @Before
    public void start() throws ReflectiveOperationException {
        ClientProperties.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // Set by hand because these tests never launch SayKit.
        RuntimeInfoManager.initialized = true;
        // SayKitEvents logs each record at the info level, which appears only with debug on, and
        // the event helpers read from those lines.
        SayKitLog.SetDebugFlag(1);
        useFileSystem(null);
    }

    private static void useFileSystem(FileSystemService files) throws ReflectiveOperationException {
        Field instance = FileSystemService.class.getDeclaredField("instance");
        // The field is package-private in another package, so only reflection can set it.
        instance.setAccessible(true);
        instance.set(null, files);
    }

    /** Bundles other attribution settings with the app. */
    private static void bundle(String settings) throws ReflectiveOperationException {
        useFileSystem(new FileSystemService() {
            @Override
            public String GetDataFromAssetFile(String name) {
                // Any other asset reads as "", just as a missing one would.
                return "saykit_attribution_settings.json".equals(name) ? settings : "";
            }
        });
    }

    private static List<String> attributionEvents() {
        return AppLaunch.events("attribution").stream().map(event -> event.get("text").getAsString()).collect(Collectors.toList());
    }

    private static List<String> errors() {
        return AppLaunch.events("attribution_error").stream().map(event -> event.get("text").getAsString()).collect(Collectors.toList());
    }

    @Test
    public void adjustTakesTheTokenFromTheSettingsAndTenjinItsKeyFromTheConfig() throws ReflectiveOperationException {
        AttributionManager.RunAttribution();
        // With no stub, the real bundled settings pick Adjust and supply its token.
        assertTrue(AppLaunch.logged("Adjust", "session started for app token hurscra-adjust-token in production"));

        // The token in these settings goes unused, and Tenjin's key comes from the config.
        bundle("{\"Attribution\": \"tenjin\", \"AttributionToken\": \"ignored\"}");
        AttributionManager.RunAttribution();
        assertTrue(AppLaunch.logged("Tenjin", "connected with api key YOUR_TENJIN_API_KEY, opted in"));

        assertEquals(List.of("adjust", "tenjin"), attributionEvents());
    }

    @Test
    public void anUnknownOrBrokenSettingIsReported() throws ReflectiveOperationException {
        bundle("{\"Attribution\": \"other\"}");
        AttributionManager.RunAttribution();
        bundle("{\"Attribution\": ");
        AttributionManager.RunAttribution();

        List<String> errors = errors();
        assertEquals(2, errors.size());
        // Only the first report's text is checked; the broken JSON adds the second.
        assertEquals("Attribution is not selected. Name: other", errors.get(0));
        assertTrue(attributionEvents().isEmpty());
    }

    @Test
    public void settingsThatAreNoObjectStartNothing() throws ReflectiveOperationException {
        // An empty string and a bare JSON string are not objects, so neither starts a kit nor
        // reports an error.
        for (String settings : new String[] { "", "adjust" }) {
            bundle(settings);
            AttributionManager.RunAttribution();
        }
        assertTrue(attributionEvents().isEmpty() && errors().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Adjust").isEmpty());
    }
}
