/*
 * Stores a String-keyed map of Parcelable values in a Parcel as a key array then a Bundle, and
 * reads them back in that order. A null or empty map is written as an empty array and an empty
 * Bundle, so both records are always present.
 */
package com.mivorio.dev254572.app515672;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ParcelMaps {

    private static final String[] EMPTY_KEYS = new String[0];

    public static Map readMap(Parcel in, Class m) {
        Map map = new HashMap();
        if (in != null) {
            String[] strArray = in.createStringArray();
            // Uses m's class loader to unparcel the values, then casts each one to m.
            Bundle bundle = in.readBundle(m.getClassLoader());
            for (String k : strArray) {
                map.put(k, m.cast(bundle.getParcelable(k)));
            }
        }
        return map;
    }

    public static void writeMap(Map m, Parcel out) {
        if (m != null && m.size() > 0) {
            Bundle bundle = new Bundle();
            Set<Map.Entry> entrySet  = m.entrySet();
            for (Map.Entry e : entrySet) {
                bundle.putParcelable((String) e.getKey(), (Parcelable) e.getValue());
            }
            Set keySet = m.keySet();
            out.writeStringArray((String[]) keySet.toArray(new String[keySet.size()]));
            out.writeBundle(bundle);
        } else {
            out.writeStringArray(EMPTY_KEYS);
            out.writeBundle(Bundle.EMPTY);
        }
    }
}
