package app.util3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Play Billing's ProductDetails: a product as Play describes it, read from its JSON. */
public final class BillingProduct {
    public final JSONObject json;
    public final String productId;
    public final String productType;
    /** The subscription offers; null for a one-time product. */
    public final List<BillingOffer> offers;

    public BillingProduct(String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
        productId = json.optString("productId");
        productType = json.optString("type");
        JSONArray array = json.optJSONArray("subscriptionOfferDetails");
        if (array == null) {
            offers = null;
        } else {
            offers = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                offers.add(new BillingOffer(array.getJSONObject(i)));
            }
        }
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', type='" + productType + "'}";
    }
}
