// Stand-in for Google Play Billing (com.android.billingclient.api): no Play Store, always unpaid.
package com.android.billingclient.api;

import java.util.List;

/** A product on sale; the stand-in has no catalogue, so none is ever made. */
public final class ProductDetails {
    private final String productId;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    private ProductDetails(String productId, List<SubscriptionOfferDetails> offers) {
        this.productId = productId;
        this.subscriptionOfferDetails = offers;
    }

    public String getProductId() {
        return productId;
    }

    /** The subscription offers, or null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    /** One subscription offer; its token picks it in a billing flow. */
    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        private SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
