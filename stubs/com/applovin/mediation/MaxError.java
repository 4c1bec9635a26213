/*
 * Stand-in for the AppLovin MAX ads SDK, which cannot be had here (see stubs/com/applovin/README).
 */
package com.applovin.mediation;

public interface MaxError {
    int NO_FILL = 204;
    int AD_NOT_READY = -24;

    int getCode();
}
