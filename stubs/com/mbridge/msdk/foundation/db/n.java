/*
 * Stand-in for a Mintegral SDK internal (see stubs/com/mbridge/msdk/README).
 */
package com.mbridge.msdk.foundation.db;

import com.mbridge.msdk.foundation.entity.g;

import java.util.ArrayList;
import java.util.List;

public class n {
    private final f store;

    private n(f store) {
        this.store = store;
    }

    public static n a(f store) {
        return new n(store);
    }

    /** The stored units of one type. */
    public List<g> a(int type) {
        List<g> result = new ArrayList<>();
        synchronized (store) {
            for (g unit : store.units) {
                if (unit.c() == type) {
                    result.add(unit);
                }
            }
        }
        return result;
    }

    public void a(String placementId, String unitId, int type) {
        g unit = new g(placementId, unitId, type);
        synchronized (store) {
            if (!store.units.contains(unit)) {
                store.units.add(unit);
            }
        }
    }

    public void a(String unitId) {
        synchronized (store) {
            store.units.remove(new g("", unitId, 0));
        }
    }
}
