// Stand-in for Play Billing's reconnect task: it would bring the billing service connection back
// and report through the completer. No Play Store is bound here, so it reports the service as
// disconnected (the client stays unpaid).
package app.tasks;

import app.billing.BillingConnection;
import com.android.billingclient.api.BillingClient;
import com.google.android.gms.internal.play_billing.zzp;

public final class ClientTask implements Runnable {
    private final zzp completer;

    public ClientTask(BillingConnection connection, boolean force, zzp completer, int step) {
        this.completer = completer;
    }

    @Override
    public void run() {
        completer.zzb(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
    }
}
