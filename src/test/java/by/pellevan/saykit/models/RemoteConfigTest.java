/*
 * Checks how RemoteConfig, parsed by Gson from a game_messages array, resolves message codes after
 * setupLocalization picks a language. getLocalizedMessage returns a Pair of the text and a flag
 * that is true only when the chosen language's text was empty and English was used instead.
 * Numbered placeholders are filled from the arguments, unknown codes come back as the code itself,
 * and several rows sharing a code act as variants of one message.
 */
package by.pellevan.saykit.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Localized messages: language choice, English fallback, placeholders, misses. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * setupLocalization must run after parsing and before any lookup; each test builds a fresh
     * config from its own rows.
     */
    private static RemoteConfig config(String language, String rows) {
        RemoteConfig config = new Gson().fromJson("{\"game_messages\": [" + rows + "]}", RemoteConfig.class);
        config.setupLocalization(language);
        return config;
    }

    /**
     * The German text is empty, which is what triggers the English fallback, and {1} appears twice
     * to show that every occurrence is replaced.
     */
    private static final String COINS = "{\"code\": \"coins\", \"text_en\": \"Get {1} coins, {1} now {2}\", \"text_ru\": \"Получи {1}\", \"text_de\": \"\"}";

    @Test
    public void theDeviceLanguagePicksTheTranslationAndAMissingOneFallsBackToEnglish() {
        assertEquals(Pair.create("Получи 5", false), config("ru", COINS).getLocalizedMessage("coins", "5"));
        assertEquals(Pair.create("Get 5 coins, 5 now {2}", true), config("de", COINS).getLocalizedMessage("coins", "5"));
        assertEquals(Pair.create("Get 5 coins, 5 now {2}", false), config("en", COINS).getLocalizedMessage("coins", "5"));
    }

    @Test
    public void everyPlaceholderIsFilled() {
        RemoteConfig config = config("en", "{\"code\": \"all\", \"text_en\": \"{1}-{2}-{3}-{4}-{5}\"}");
        assertEquals("a-b-c-d-e", config.getLocalizedMessage("all", "a", "b", "c", "d", "e").first);
        // With one argument only {1} is filled; the other placeholders stay as literal braces.
        assertEquals("a-{2}-{3}-{4}-{5}", config.getLocalizedMessage("all", "a").first);
    }

    @Test
    public void aMissingCodeComesBackAsItselfUnfound() {
        RemoteConfig config = config("en", COINS);
        assertFalse(config.hasLocalizedMessage("nope"));
        assertEquals(Pair.create("nope", false), config.getLocalizedMessage("nope", null));
    }

    @Test
    public void rowsWithOneCodeAreVariantsOfOneMessage() {
        RemoteConfig config = config("en", "{\"code\": \"hi\", \"text_en\": \"Hello\"}, {\"code\": \"hi\", \"text_en\": \"Hi\"}");
        Set<String> seen = new HashSet<>();
        // Both variants must turn up within a hundred lookups, so the choice varies between calls.
        for (int i = 0; i < 100; i++) {
            seen.add(config.getLocalizedMessage("hi", null).first);
        }
        assertTrue(config.hasLocalizedMessage("hi"));
        assertEquals(Set.of("Hello", "Hi"), seen);
    }
}
