/*
 * Engine stand-in: network type changes handed to native code, recorded in NativeEngine.
 */
package com.prilarex.engine;

import com.prilarex.core.NetworkConnectivityBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NetworkConnectivityBridge.class)
public class ShadowNetworkConnectivityBridge {
    @Implementation
    protected static void onNetworkConnectionTypeChanged(long nativeArg, int connType) {
        NativeEngine.record("onNetworkConnectionTypeChanged", nativeArg, connType);
    }
}
