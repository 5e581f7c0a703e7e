package app.util3;

import java.util.List;

/** The purchases-updated listener of the newer premium screens, with typed purchases. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(Snapshot billingResult, List<Purchase> purchases);
}
