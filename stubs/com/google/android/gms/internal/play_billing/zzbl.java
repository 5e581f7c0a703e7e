// Stand-in for Play Billing's internal precondition helper (com.google.android.gms.internal.play_billing.zzbl,
// not served by a public repository): only the members the project calls.
package com.google.android.gms.internal.play_billing;

public final class zzbl {
    private zzbl() {
    }

    /**
     * Returns {@code reference} when it is set; a null reference throws NullPointerException with
     * {@code message}, as a builder does for a required part left out.
     */
    public static <T> T zzc(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
