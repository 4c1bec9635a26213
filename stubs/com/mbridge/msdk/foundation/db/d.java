/*
 * Stand-in for a Mintegral SDK internal (see stubs/com/mbridge/msdk/README).
 */
package com.mbridge.msdk.foundation.db;

public class d {
    private final f store;

    private d(f store) {
        this.store = store;
    }

    public static d a(f store) {
        return new d(store);
    }

    /** The unit's cache state: 1 loads it now, -1 drops it, any other value skips it. */
    public int a(String unitId, long cacheTime) {
        synchronized (store) {
            Integer state = store.cacheStates.get(unitId);
            return state != null ? state : 1;
        }
    }

    public void setCacheState(String unitId, int state) {
        synchronized (store) {
            store.cacheStates.put(unitId, state);
        }
    }
}
