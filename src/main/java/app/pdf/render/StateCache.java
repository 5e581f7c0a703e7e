/*
 * One shared instance, built at class load, holds a raw HashMap named entries.
 */
package app.pdf.render;

import java.util.HashMap;

public final class StateCache {
    public static final StateCache instance = new StateCache();
    public final HashMap entries = new HashMap();

}
