/*
 * Declares a final subclass of AppUtilsKt that adds no members.
 */
package markers;

import app.util2.AppUtilsKt;

public final class SecondMarker extends AppUtilsKt {
}
