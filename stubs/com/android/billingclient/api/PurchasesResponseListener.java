// Stand-in for Google Play Billing (com.android.billingclient.api): no Play Store, always unpaid.
package com.android.billingclient.api;

import java.util.List;

/** Answer to a purchases query. */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
