/*
 * Callback that receives product details keyed by product key each time prices are reported.
 */
package com.synedor.documentreader.wordoffice.ads.iap;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface BillingServiceListener {
    void onPricesUpdated(@NotNull Map<String, DataWrappers.ProductDetails> iapKeyPrices);
}
