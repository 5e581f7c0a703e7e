/*
 * Listener for one-time products: on top of the inherited price update it adds callbacks for a
 * completed purchase and for a restored one, each given the purchase details.
 */
package com.synedor.documentreader.wordoffice.ads.iap;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface PurchaseServiceListener extends BillingServiceListener {
    @Override
    void onPricesUpdated(@NotNull Map<String, DataWrappers.ProductDetails> iapKeyPrices);


    void onProductPurchased(@NotNull DataWrappers.PurchaseInfo details);


    void onProductRestored(@NotNull DataWrappers.PurchaseInfo details);
}
