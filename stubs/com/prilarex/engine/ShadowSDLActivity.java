/*
 * Engine stand-in: SDL's native method, recorded in NativeEngine.
 */
package com.prilarex.engine;

import org.libsdl.app.SDLActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(SDLActivity.class)
public class ShadowSDLActivity extends ShadowActivity {
    /**
     * Real SDL passes native code a low-memory event; this shadow only records the call.
     */
    @Implementation
    protected static void nativeLowMemory() {
        NativeEngine.record("nativeLowMemory");
    }
}
