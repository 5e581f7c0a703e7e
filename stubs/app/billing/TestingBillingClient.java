// Stand-in for Play Billing's testing client (BillingClientTesting), which asks a billing
// override service (a Play testing app) how to answer. No such service is ever bound here, so
// overrideService stays null and every question is answered as failed.
package app.billing;

import android.content.Context;
import android.util.Log;
import com.android.billingclient.api.BillingResult;
import com.google.android.gms.internal.play_billing.zzjs;

public final class TestingBillingClient {
    /** The billing override service a testing app offers. */
    public interface OverrideService {
        void zza(String packageName, String operation, OverrideCallback callback);
    }

    public final Context context;

    /** The bound override service; null, as none is bound. */
    public final OverrideService overrideService = null;

    public TestingBillingClient(Context context) {
        this.context = context;
    }

    /** Logs a failed billing step with its reason and result. */
    public void logError(int step, zzjs reason, BillingResult result) {
        Log.w("BillingClientTesting", "step " + step + " failed: " + reason + " (" + result.getResponseCode() + ")");
    }
}
