// Stand-in for Play Billing's internal future resolver (com.google.android.gms.internal.play_billing.zzr,
// its copy of CallbackToFutureAdapter.Resolver): starts the work and hands it the completer.
package com.google.android.gms.internal.play_billing;

public interface zzr {
    /** Starts the operation that completes {@code completer}; returns a label for it. */
    Object zza(zzp completer);
}
