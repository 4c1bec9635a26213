/*
 * Stand-in for a Mintegral SDK internal (see stubs/com/mbridge/msdk/README).
 */
package com.mbridge.msdk.videocommon.d;

/** The reward settings. */
public class a_2 {
    private final long cacheTime;

    a_2(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    /** How long a loaded campaign stays cached, in milliseconds. */
    public long c() {
        return cacheTime;
    }
}
