package app.util3;

import android.content.Context;

/**
 * Stand-in for Play Billing's BillingClient.Builder. As in Play's builder, a purchases listener
 * and pending purchases are required.
 */
public final class BillingClientBuilder {
    public final Context context;
    public boolean pendingPurchases;
    /** The pending-purchases parameters. */
    public Object helper;
    public PurchasesUpdateListener listener;
    /** The listener of the newer premium screens, taken in place of {@link #listener}. */
    public PurchasesUpdatedListener purchasesUpdatedListener;

    public BillingClientBuilder(Context context) {
        this.context = context;
    }

    public BillingConnector build() {
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (listener == null && purchasesUpdatedListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        if (!pendingPurchases) {
            throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
        }
        return new BillingClientImpl(context, listener, purchasesUpdatedListener);
    }
}
