/*
 * Stand-in for the Tenjin attribution SDK, which cannot be had here: only what AttributionManager
 * calls. It logs what it would send, under the tag "Tenjin".
 */
package com.tenjin.android;

import android.content.Context;
import android.util.Log;

public class TenjinSDK {
    private static TenjinSDK instance;

    private final String apiKey;
    private boolean optedIn;

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new TenjinSDK(apiKey);
        }
        return instance;
    }

    public void optIn() {
        optedIn = true;
    }

    public void connect() {
        // Only logs; the Tenjin SDK would send the connect event to its servers.
        Log.i("Tenjin", "connected with api key " + apiKey + (optedIn ? ", opted in" : ", opted out"));
    }
}
