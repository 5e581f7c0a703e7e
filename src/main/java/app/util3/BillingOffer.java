package app.util3;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Play Billing's ProductDetails.SubscriptionOfferDetails: an offer and its price phases. */
public final class BillingOffer {
    public final String offerToken;
    public final Phases pricingPhases;

    public BillingOffer(JSONObject json) {
        offerToken = json.optString("offerIdToken");
        pricingPhases = new Phases(json.optJSONArray("pricingPhases"));
    }

    /** The phases of an offer in order, e.g. a free trial phase followed by the paid one. */
    public static final class Phases {
        public final List<BillingPricing> phases = new ArrayList<>();

        Phases(JSONArray array) {
            if (array == null) return;
            for (int i = 0; i < array.length(); i++) {
                JSONObject phase = array.optJSONObject(i);
                if (phase != null) phases.add(new BillingPricing(phase));
            }
        }
    }
}
