/*
 * Stand-in for a Mintegral SDK internal (see stubs/com/mbridge/msdk/README).
 */
package com.mbridge.msdk.videocommon.d;

public class b {
    private static final b instance = new b();

    private final a_2 settings = new a_2(60 * 60 * 1000L);

    public static b a() {
        return instance;
    }

    public a_2 b() {
        return settings;
    }
}
