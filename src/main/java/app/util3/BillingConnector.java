package app.util3;

import android.app.Activity;

/**
 * Stand-in for Google Play Billing's BillingClient. There is no Play Store on this host, so no
 * connection is ever made: every call answers BILLING_UNAVAILABLE with nothing bought, and a
 * purchase can never be completed. The premium check stays closed.
 */
public abstract class BillingConnector {
    public abstract boolean isReady();

    public abstract void startConnection(BillingStateListener listener);

    /** The old premium screen's form of {@link #startConnection(BillingStateListener)}. */
    public abstract void startConnection(AdFailedCallback listener);

    public abstract void endConnection();

    public abstract void queryProductDetails(Object params, ProductDetailsListener listener);

    public abstract void queryProductDetails(Object params, ProductDetailsResponseListener listener);

    public abstract void queryPurchases(Object params, PurchasesResponseListener listener);

    public abstract Snapshot launchFlow(Activity activity, BillingFlowParams params);

    public abstract void acknowledge(AcknowledgeParams params, AcknowledgeListener listener);
}
