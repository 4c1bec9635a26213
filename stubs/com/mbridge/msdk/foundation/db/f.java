/*
 * Stand-in for a Mintegral SDK internal (see stubs/com/mbridge/msdk/README).
 */
package com.mbridge.msdk.foundation.db;

import android.content.Context;

import com.mbridge.msdk.foundation.entity.g;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class f {
    private static f instance;

    final List<g> units = new ArrayList<>();
    final Map<String, Integer> cacheStates = new HashMap<>();

    public static synchronized f a(Context context) {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }
}
