// Stand-in for Play Billing's testing-override callback: it hands the override service's answer
// (a response code) to the waiting completer.
package app.billing;

import com.google.android.gms.internal.play_billing.zzp;

public final class OverrideCallback {
    private final zzp completer;

    public OverrideCallback(zzp completer) {
        this.completer = completer;
    }

    /** Passes the override service's response code on. */
    public void onResult(int responseCode) {
        completer.zzb(responseCode);
    }
}
