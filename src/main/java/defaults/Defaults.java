package defaults;

/** Default settings of the remote-config fetch. */
public final class Defaults {

    /**
     * Shortest time, in seconds, between two fetches of the remote configuration unless settings
     * say otherwise: 12 hours.
     */
    public static final long initialCount = 12L * 60L * 60L;

    private Defaults() {
    }
}
