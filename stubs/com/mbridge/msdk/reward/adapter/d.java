/*
 * Stand-in for a Mintegral SDK internal (see stubs/com/mbridge/msdk/README).
 */
package com.mbridge.msdk.reward.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class d {
    private final String placementId;
    private final String unitId;
    private boolean secondary;
    private volatile b listener;

    public d(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void b(boolean secondary) {
        this.secondary = secondary;
    }

    public void a(b listener) {
        this.listener = listener;
    }

    /** Loads the unit and reports on the main looper; it always fills. */
    public void a(int adType, int timeoutMillis, boolean reload) {
        Log.i("MBridgeAdapter", "load " + placementId + "/" + unitId + (secondary ? " (second queue)" : ""));
        new Handler(Looper.getMainLooper()).post(() -> {
            b current = listener;
            if (current == null) {
                return;
            }
            current.a("loaded");
        });
    }
}
