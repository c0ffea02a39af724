// Stand-in for the Play services helper zzbg: null-safe equals and a small to-string builder.
package com.google.android.gms.common.internal;

public final class zzbg {
    private zzbg() {
    }

    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** Starts "Name{key=value, ...}" for the given object. */
    public static zza a(Object object) {
        return new zza(object.getClass().getSimpleName());
    }

    public static final class zza {
        private final StringBuilder text;
        private boolean first = true;

        zza(String name) {
            text = new StringBuilder(name).append('{');
        }

        public zza a(String name, Object value) {
            if (!first) text.append(", ");
            first = false;
            text.append(name).append('=').append(value);
            return this;
        }

        @Override
        public String toString() {
            return text.toString() + '}';
        }
    }
}
