package com.melsatro.utils;

import android.os.Parcel;

import java.io.Serializable;
import java.util.Map;

/**
 * Parcel helpers for nullable values and maps. Each write method has a read method with the same
 * wire format.
 */
public final class ParcelableUtil {

    private ParcelableUtil() {
    }

    /** Writes a presence flag (1 or 0), then the value when present. */
    public static void writeOptional(Parcel dest, Integer value) {
        dest.writeInt(value != null ? 1 : 0);
        if (value != null) {
            dest.writeInt(value);
        }
    }

    /** Reads what writeOptional wrote; null when the value was null. */
    public static Integer getOptionalInteger(Parcel parcel) {
        return parcel.readInt() == 1 ? parcel.readInt() : null;
    }

    /** Writes the entry count, then each key and value as Serializable. */
    public static void writeSerializableMap(Parcel dest, Map<?, ?> map) {
        dest.writeInt(map.size());
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            dest.writeSerializable((Serializable) entry.getKey());
            dest.writeSerializable((Serializable) entry.getValue());
        }
    }

    /** Reads what writeSerializableMap wrote and puts the entries into the given map. */
    public static <K, V> void readSerializableMap(Map<K, V> map, Parcel parcel, Class<K> keyClass, Class<V> valueClass) {
        int size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            K key = keyClass.cast(parcel.readSerializable());
            V value = valueClass.cast(parcel.readSerializable());
            map.put(key, value);
        }
    }
}
