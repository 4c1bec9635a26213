/*
 * Stand-in for the game's native engine, which cannot be had here. The shadows in this package
 * take the place of the Java side's native methods under Robolectric (robolectric.properties names
 * them); each call is recorded here with its arguments, e.g. "onInsetsChanged(0 80 0 0)", and
 * logged under the tag "NativeEngine".
 */
package com.prilarex.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NativeEngine {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private NativeEngine() {
    }

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(args[i]);
        }
        String entry = call.append(')').toString();
        calls.add(entry);
        Log.i("NativeEngine", entry);
    }
}
