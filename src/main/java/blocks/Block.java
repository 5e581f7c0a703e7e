package blocks;

/**
 * How installing a font pack ended (FontPackStore.load): on success the pack's display
 * {@link #name} and how many font files it brought ({@link #count}); on failure {@link #error}
 * says why, and the viewer shows it in its "could not install" message.
 */
public final class Block {
    /** Display name of the installed pack; null on failure. */
    public final String name;
    /** Number of font files installed. */
    public final int count;
    /** Why the install failed, or null when it succeeded. */
    public final String error;

    public Block(String name, int count, String error) {
        this.name = name;
        this.count = count;
        this.error = error;
    }
}
