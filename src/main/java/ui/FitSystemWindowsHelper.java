package ui;

import java.lang.reflect.Method;

/**
 * The hidden View.computeFitSystemWindows(Rect, Rect), looked up by reflection once per process
 * for devices below API 29 (app.support.MultiTaskHelper's status-guard insets). After the first
 * lookup {@link #initialized} is true; {@link #method} stays null when the lookup failed, and
 * callers then keep the raw insets.
 */
public final class FitSystemWindowsHelper {
    /** Whether the lookup has been tried. */
    public static boolean initialized;

    /** The method found, or null. */
    public static Method method;

    private FitSystemWindowsHelper() {
    }
}
