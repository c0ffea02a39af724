/*
 * Wraps one token string as a value object whose equality, hash and printed form all depend only
 * on that token.
 */
package com.google.firebase.internal;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class zzc {
    public String a;

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof zzc)) {
            return false;
        }
        // Two null tokens compare equal.
        return Objects.equal(this.a, ((zzc) object).a);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.a});
    }

    @Override
    public final String toString() {
        return Objects.toStringHelper(this).add("token", this.a).toString();
    }
}
