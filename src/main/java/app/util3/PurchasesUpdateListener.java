package app.util3;

import java.util.List;

/** Stand-in for Play Billing's PurchasesUpdatedListener: purchases made or changed in a flow. */
public interface PurchasesUpdateListener {
    void onPurchasesUpdated(Snapshot snapshot, List list);
}
