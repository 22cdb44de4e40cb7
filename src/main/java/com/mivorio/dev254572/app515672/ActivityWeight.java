/*
 * Immutable record pairing an activity's component name with a timestamp and a float weight.
 * Equality and hashing cover all three fields, so equal records hash alike and can serve as map or
 * set keys.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * A recorded weighting for a particular activity, with a timestamp.
 */
public final class ActivityWeight {
    /**
     * Activity.
     */
    public final ComponentName activity;
    /**
     * Timestamp.
     */
    public final long time;
    /**
     * Weight.
     */
    public final float weight;

    public ActivityWeight(final ComponentName activity, final long time,
                          final float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    /**
     * ComponentName.unflattenFromString returns null when the string has no '/', which leaves
     * activity null; equals and hashCode handle that case.
     */
    public ActivityWeight(final String activity, final long time,
                          final float weight) {
        this(ComponentName.unflattenFromString(activity), time, weight);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ActivityWeight other = (ActivityWeight) obj;
        // A null activity matches only another null activity.
        if (this.activity == null) {
            if (other.activity != null) {
                return false;
            }
        } else if (!this.activity.equals(other.activity)) {
            return false;
        }
        if (this.time != other.time) {
            return false;
        }
        // Comparing bit patterns makes NaN equal NaN but 0.0f differ from -0.0f, matching
        // hashCode.
        if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.activity == null ? 0 : this.activity.hashCode());
        // Folds the long's high half into its low half; for example, 0x100000001 gives 1 ^ 1 = 0.
        result = prime * result + (int) (this.time ^ this.time >>> 32);
        result = prime * result + Float.floatToIntBits(this.weight);
        return result;
    }

    /**
     * Returns a string representation of this object.
     *
     * @return a human-readable string describing the properties of this object,
     * for use in debugging
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(this.activity);
        builder.append("; time:").append(this.time);
        // BigDecimal shows the float's exact binary value, so 0.1f prints as
        // 0.100000001490116119384765625; a NaN or infinite weight throws NumberFormatException
        // here.
        builder.append("; weight:").append(new BigDecimal(this.weight));
        builder.append("]");
        return builder.toString();
    }
}
