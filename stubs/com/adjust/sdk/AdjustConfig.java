/*
 * Stand-in for the Adjust attribution SDK, which cannot be had here: only what AttributionManager
 * calls. Adjust.onCreate logs the session that it would start, under the tag "Adjust".
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }
}
