// Stands in for the IAB Open Measurement SDK's JSON helper (its view-geometry object); the SDK
// is not served from Maven Central. Only the member the app calls is here.
package uh;

import org.json.JSONException;
import org.json.JSONObject;

public final class b_2 {
    private b_2() {
    }

    /**
     * The geometry object a view-state report carries: its x and y on screen and its width and
     * height, under those four keys. A key that cannot be set is left out, as the SDK logs and
     * goes on.
     */
    public static JSONObject a(int x, int y, int width, int height) {
        JSONObject geometry = new JSONObject();
        try {
            geometry.put("x", x);
            geometry.put("y", y);
            geometry.put("width", width);
            geometry.put("height", height);
        } catch (JSONException e) {
            android.util.Log.e("OMIDLIB", "Error with creating viewStateObject", e);
        }
        return geometry;
    }
}
