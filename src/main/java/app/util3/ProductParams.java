package app.util3;

import app.support2.MultiHolder;

/**
 * Stand-in for Play Billing's BillingFlowParams.ProductDetailsParams: one product of a purchase
 * flow and the offer token of the plan chosen, taken from a filled MultiHolder builder.
 */
public final class ProductParams {
    public final BillingProduct details;
    public final String offerToken;

    public ProductParams(MultiHolder builder) {
        details = (BillingProduct) builder.primary;
        offerToken = (String) builder.secondary;
        if (details == null) {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
        }
    }
}
