/*
 * Checks which source RemoteConfigManager takes its config from: a server reply, the cached copy
 * in the files directory, or the asset bundled with the app. ConfigServer shadows the network
 * call, recording each requested path and returning a preset reply. The bundled asset is read from
 * the source tree and rewritten so that start_lives tells the sources apart.
 */
package by.pellevan.saykit.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import by.pellevan.saykit.SayKit;
import by.pellevan.saykit.services.FileSystemService;
import by.pellevan.saykit.services.InternetReachabilityService;
import by.pellevan.saykit.utils.ClientProperties;

import com.soltetra.hustleguys.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The config: the studio's server, the cached copy, the bundled one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemoteConfigManagerTest.ConfigServer.class)
public class RemoteConfigManagerTest {
    /**
     * The name of both the bundled asset and the cache file.
     */
    private static final String CACHE = "saykit_hurscra_1.0.2.json";

    /** The studio's config server, which cannot be reached from here. */
    @Implements(InternetReachabilityService.class)
    public static class ConfigServer {
        /**
         * Static, so a test sets it before the manager asks.
         */
        static String reply = "";
        static final List<String> asked = new ArrayList<>();

        @Implementation
        protected static String GetDataFromServerSync(String path, int timeout) {
            asked.add(path);
            return reply;
        }
    }

    private static String bundled(int startLives) throws IOException {
        // Read from the source tree, relative to the test's working directory.
        String config = new String(Files.readAllBytes(Paths.get("src/main/assets", CACHE)), StandardCharsets.UTF_8);
        // Only the exact text "start_lives": 3 is replaced, so the asset must keep that spacing.
        return config.replace("\"start_lives\": 3", "\"start_lives\": " + startLives);
    }

    private static Object startLives() {
        // Gson reads untyped JSON numbers as Double, hence the 3.0, 5.0 and 7.0 in the asserts.
        return RemoteConfigManager.config.game_settings.get("start_lives");
    }

    private static void withoutSayKit() {
        // Only an activity is set, so nothing runs except the calls a test makes itself.
        ClientProperties.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void aConfigFromTheServerReplacesTheBundledOneAndIsCached() throws IOException {
        ConfigServer.reply = bundled(5);
        AppLaunch.launchWithSayKit();

        // The request carries the app key in the path and the version in the query.
        assertTrue(ConfigServer.asked.stream().anyMatch(url -> url.startsWith("https://app.config-host.example/config/hurscra?version=1.0.2&")));
        assertEquals(5.0, SayKit.gameConfig().get("start_lives"));
        // The cache holds the reply exactly as received.
        assertEquals(ConfigServer.reply, FileSystemService.getInstance().GetDataFromFile(CACHE));
    }

    @Test
    public void aCachedConfigComesBeforeTheBundledOne() throws IOException {
        withoutSayKit();
        RemoteConfigManager.initLocal("hurscra", "1.0.2");
        // No cache exists yet, so the bundled asset gives 3.
        assertEquals(3.0, startLives());

        FileSystemService.getInstance().SaveDataToFile(CACHE, bundled(7));
        RemoteConfigManager.initLocal("hurscra", "1.0.2");
        assertEquals(7.0, startLives());
    }

    @Test
    public void withNeitherCacheNorBundledConfigTheConfigStays() {
        withoutSayKit();
        RemoteConfigManager.initLocal("hurscra", "1.0.2");
        // Version 0.9 has neither a cache nor an asset, so the config keeps the 3 loaded before
        // and an event reports "no data".
        RemoteConfigManager.initLocal("hurscra", "0.9");
        assertEquals(3.0, startLives());
        assertEquals("no data", AppLaunch.events("rcm_initLocal_exception").get(0).get("text").getAsString());
    }

    @Test
    public void aReplyThatIsNoConfigLeavesTheLocalOneAndTheCacheAlone() {
        withoutSayKit();
        RemoteConfigManager.initLocal("hurscra", "1.0.2");
        // An empty reply, an HTML page and truncated JSON are each rejected.
        for (String reply : new String[] { "", "<html>busy</html>", "{\"runtime\": " }) {
            ConfigServer.reply = reply;
            RemoteConfigManager.initRoutine();
            assertEquals(3.0, startLives());
            assertTrue(RemoteConfigManager.initialized);
        }
        // No file named saykit__.json is written by any of these replies.
        assertFalse(FileSystemService.getInstance().FileExist("saykit__.json"));
    }
}
