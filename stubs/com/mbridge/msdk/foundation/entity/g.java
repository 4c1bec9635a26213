/*
 * Stand-in for a Mintegral SDK internal (see stubs/com/mbridge/msdk/README).
 */
package com.mbridge.msdk.foundation.entity;

public class g {
    private final String placementId;
    private final String unitId;
    private final int type;

    public g(String placementId, String unitId, int type) {
        this.placementId = placementId;
        this.unitId = unitId;
        this.type = type;
    }

    public String a() {
        return unitId;
    }

    public String b() {
        return placementId;
    }

    public int c() {
        return type;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof g && unitId.equals(((g) other).unitId);
    }

    @Override
    public int hashCode() {
        return unitId.hashCode();
    }
}
