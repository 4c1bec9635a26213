/*
 * Reads and writes ints and strings in one private SharedPreferences file taken from the
 * application context, so values persist across launches. Every method looks the preferences up
 * again by the same constant name. Missing keys read as 0 or "".
 */
package by.pellevan.saykit.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerPrefs {
    private static final String SAYKIT_PLAYER_PREFS = "";

    /**
     * A missing key reads as 0, so it can't be told apart from a stored 0.
     */
    public static int GetInt(String key) {
        SharedPreferences prefs = ClientProperties.getApplicationContext().getSharedPreferences(SAYKIT_PLAYER_PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    public static void SetInt(String key, int value) {
        SharedPreferences prefs = ClientProperties.getApplicationContext().getSharedPreferences(SAYKIT_PLAYER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value.
        editor.apply();
    }

    public static String GetString(String key) {
        SharedPreferences prefs = ClientProperties.getApplicationContext().getSharedPreferences(SAYKIT_PLAYER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    public static void SetString(String key, String value) {
        SharedPreferences prefs = ClientProperties.getApplicationContext().getSharedPreferences(SAYKIT_PLAYER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
