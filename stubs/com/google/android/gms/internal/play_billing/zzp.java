// Stand-in for Play Billing's internal future completer (com.google.android.gms.internal.play_billing.zzp,
// its copy of CallbackToFutureAdapter.Completer): only the member the project calls.
package com.google.android.gms.internal.play_billing;

public final class zzp {
    private Object value;
    private boolean done;

    /**
     * Completes the waiting future with {@code result}. Only the first result counts: it returns
     * true then, false when the future was already complete.
     */
    public synchronized boolean zzb(Object result) {
        if (done) {
            return false;
        }
        value = result;
        done = true;
        return true;
    }
}
