// Stand-in for the IAB Open Measurement SDK's JSON helper: the geometry object of a view state.
package measurement;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeometryJson {
    private GeometryJson() {
    }

    /** {"x":x,"y":y,"width":width,"height":height}. */
    public static JSONObject create(int x, int y, int width, int height) {
        JSONObject json = new JSONObject();
        try {
            json.put("x", x);
            json.put("y", y);
            json.put("width", width);
            json.put("height", height);
        } catch (JSONException e) {
            // put only fails for non-finite doubles; ints always go in.
        }
        return json;
    }
}
