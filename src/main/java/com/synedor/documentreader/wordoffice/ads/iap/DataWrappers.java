/*
 * The records the billing listeners of this package are handed: a product's store details and a
 * purchase. No listener here reads a member of either yet, so they carry none.
 */
package com.synedor.documentreader.wordoffice.ads.iap;

public final class DataWrappers {

    /** A product's store details, one per product key in onPricesUpdated. */
    public static final class ProductDetails {
    }

    /** One purchase or restored purchase, as onProductPurchased/onSubscriptionPurchased report it. */
    public static final class PurchaseInfo {
    }

    private DataWrappers() {
    }
}
