/*
 * Listener for subscriptions: on top of price updates it adds callbacks for a new purchase and for
 * a restored one, each given the purchase details.
 */
package com.synedor.documentreader.wordoffice.ads.iap;

import org.jetbrains.annotations.NotNull;

public interface SubscriptionServiceListener extends BillingServiceListener {


    void onSubscriptionPurchased(@NotNull DataWrappers.PurchaseInfo details);


    void onSubscriptionRestored(@NotNull DataWrappers.PurchaseInfo details);
}
