package app.util3;

/** Stand-in for Play Billing's AcknowledgePurchaseResponseListener. */
public interface AcknowledgeListener {
    void onPurchaseAcknowledged(Snapshot response);
}
