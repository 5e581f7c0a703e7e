// Stand-in for Play Billing's internal table of ready-made results (the library's zzcj): only
// the result app.util.TypedHolder reports is kept.
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public final class BillingResults {
    private BillingResults() {
    }

    /** A call to the billing service failed. */
    public static final BillingResult SERVICE_ERROR = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
            .setDebugMessage("An internal error occurred.")
            .build();
}
