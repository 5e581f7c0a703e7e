/*
 * Process-wide singleton with one mutable Context field, null until something assigns it.
 */
package app.visibility;

import android.content.Context;

public final class ContextHolder {

    public static final ContextHolder INSTANCE = new ContextHolder();

    public Context context;
}
