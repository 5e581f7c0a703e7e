package app.back;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;

/** Draws an activity behind the system bars (Android 15's default), on every API level. */
public final class EdgeToEdgeHelper {
    private EdgeToEdgeHelper() {
    }

    public static void enable(ComponentActivity activity) {
        EdgeToEdge.enable(activity);
    }
}
