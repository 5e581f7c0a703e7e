package app.util3;

import java.util.List;

/** Stand-in for Play Billing's PurchasesResponseListener: the answer to queryPurchases. */
public interface PurchasesResponseListener {
    void onPurchasesResponse(Snapshot billingResult, List<Purchase> purchases);
}
