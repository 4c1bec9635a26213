/*
 * Maps SayKit's one-letter log types onto android.util.Log priorities, behind a flag that any
 * thread may flip.
 */
package by.pellevan.saykit.migrants;

import android.util.Log;

/**
 * SayKit's logger. Errors always reach android.util.Log; every other type ("i", "w") only while
 * the debug flag from the config's runtime.debug is on.
 */
public class SayKitLog {
    private static volatile boolean debug = false;

    public static void SetDebugFlag(int flag) {
        // Any non-zero value turns debug on, 2 as well as 1.
        debug = flag != 0;
    }

    public static void Log(String type, String tag, String message) {
        if ("e".equals(type)) {
            android.util.Log.e(tag, String.valueOf(message));
        } else if (debug) {
            // Any type other than "e" or "w" is written at INFO; String.valueOf turns a null
            // message into "null".
            android.util.Log.println("w".equals(type) ? Log.WARN : Log.INFO, tag, String.valueOf(message));
        }
    }
}
