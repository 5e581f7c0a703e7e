package app.util3;

import java.util.List;

/** Stand-in for Play Billing's PurchaseHistoryResponseListener. */
public interface PurchaseHistoryListener {
    void onPurchaseHistory(Snapshot snapshot, List list);
}
