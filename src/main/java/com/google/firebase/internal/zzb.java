/*
 * Keeps one lazily created instance in a static atomic reference, which the Context factory fills
 * once and then returns.
 */
package com.google.firebase.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import java.util.concurrent.atomic.AtomicReference;

public final class zzb {
    public static final AtomicReference<zzb> a;

    public zzb(Context context) {
    }

    public static zzb a(Context context) {
        // Later calls still build an instance, but the stored one is kept.
        a.compareAndSet(null, new zzb(context));
        return a.get();
    }

    public static void a(@NonNull FirebaseApp firebaseApp) {
    }

    static {
        a = new AtomicReference<>();
    }
}
