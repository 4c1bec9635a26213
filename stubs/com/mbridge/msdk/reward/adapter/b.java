/*
 * Stand-in for a Mintegral SDK internal (see stubs/com/mbridge/msdk/README).
 */
package com.mbridge.msdk.reward.adapter;

/** What a load reports: a(message) on success, b(message) on failure. */
public interface b {
    void a(String message);

    void b(String message);

    void a();
}
