package com.pelnobex.model;

/**
 * The reader's display state, set from the app's theme setting: the theme (0 follows the system,
 * 1 dark, 2 light, as AppCompat night modes), whether it follows the system, whether pages keep
 * their colours (not inverted for night reading), and the user's accent colour (0 = none chosen).
 */
public final class AppState {
    private static final AppState INSTANCE = new AppState();

    public volatile int appTheme;
    public volatile boolean isSystemThemeColor;
    public volatile boolean isDayNotInvert = true;
    public volatile int userColor;

    public static AppState get() {
        return INSTANCE;
    }
}
