package app.util3;

import org.json.JSONObject;

/** Stand-in for Play Billing's ProductDetails.PricingPhase: one price period of an offer. */
public final class BillingPricing {
    public final String formattedPrice;
    /** The price in micros: 1990000 for 1.99. */
    public final long priceAmount;
    public final String currencyCode;

    public BillingPricing(JSONObject json) {
        formattedPrice = json.optString("formattedPrice");
        priceAmount = json.optLong("priceAmountMicros");
        currencyCode = json.optString("priceCurrencyCode");
    }
}
