/*
 * Holds an empty, mutable list of objects; its static block compiles a Pattern and discards the
 * result.
 */
package app.visibility;

import java.util.ArrayList;
import java.util.regex.Pattern;

public final class TrackerList {

    public final ArrayList<Object> items = new ArrayList<>();

    static {
        Pattern.compile("");
    }
}
