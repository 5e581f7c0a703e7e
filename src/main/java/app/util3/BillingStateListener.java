package app.util3;

/** Stand-in for Play Billing's BillingClientStateListener: told how a connection attempt ended. */
public interface BillingStateListener {
    void onBillingSetupFinished(Snapshot billingResult);

    void onReconnectFailed();
}
