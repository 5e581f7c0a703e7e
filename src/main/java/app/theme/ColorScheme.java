package app.theme;

/** The colours of the reader's current theme, read when its chrome is laid out. */
public final class ColorScheme {
    /** The background behind the pages and the chrome. */
    public final int background;

    public ColorScheme(int background) {
        this.background = background;
    }
}
