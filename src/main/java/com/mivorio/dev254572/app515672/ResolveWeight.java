/*
 * Pairs a ResolveInfo with a mutable float weight and its owning ResolveList so entries can be
 * sorted by weight; ordering, equality and hashing read only the weight.
 */
package com.mivorio.dev254572.app515672;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveWeight implements Comparable {
    public final ResolveInfo resolveInfo;
    public float weight;
    final ResolveList owner;

    public ResolveWeight(ResolveList owner, ResolveInfo ri) {
        this.owner = owner;
        resolveInfo = ri;
    }

    @Override
    public final int compareTo(Object obj) {
        ResolveWeight other = (ResolveWeight) obj;
        // Subtracts raw bit patterns, other minus this; for non-negative weights this gives
        // descending order, e.g. with this at 2.0 and other at 1.0 the result is negative, so 2.0
        // sorts first.
        return Float.floatToIntBits(other.weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ResolveWeight other = (ResolveWeight) obj;
        // Comparing bits makes NaN equal to NaN and 0.0 unequal to -0.0.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the exact binary value, so 0.1f shows as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }
}
