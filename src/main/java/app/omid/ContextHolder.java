/*
 * Single static holder for a Context; the field is null until assigned.
 */
package app.omid;

import android.content.Context;

public final class ContextHolder {
    public static final ContextHolder instance = new ContextHolder();

    public Context context;
}
