package app.util3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's Purchase: a purchase as Play reports it, read from its JSON.
 * Example: {"purchaseToken":"t","purchaseState":0,"acknowledged":false} is purchased (state 1)
 * and not yet acknowledged.
 */
public final class Purchase {
    public final String originalJson;
    public final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    /** The token that acknowledges or checks this purchase; null when Play sent none. */
    public String getPurchaseToken() {
        return json.optString("token", json.optString("purchaseToken", null));
    }

    /**
     * 1 purchased, 2 pending, 0 unknown. Play's JSON stores 0 for purchased and 4 for pending,
     * so the stored value is mapped.
     */
    public int getState() {
        switch (json.optInt("purchaseState", 1)) {
            case 0:
                return 1;
            case 4:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * The product ids this purchase covers, as Play's getProducts() reads them: the
     * "productIds" array, or else the single "productId". Example: {"productId":"yearly_trial"}
     * gives [yearly_trial]; a purchase naming neither gives an empty list.
     */
    public List<String> productIds() {
        List<String> ids = new ArrayList<>();
        JSONArray array = json.optJSONArray("productIds");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.optString(i));
            }
        } else if (json.has("productId")) {
            ids.add(json.optString("productId"));
        }
        return ids;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }
}
