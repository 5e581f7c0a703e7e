package ads2;

/**
 * Whether the app's own screens are in front (true) or a full-screen ad covers them (false).
 * The app-open flow clears it before it shows an ad and sets it again once the ad flow ends.
 */
public final class AdStateController {

    /** True while no full-screen ad covers the app. */
    public static volatile boolean active = true;

    private AdStateController() {
    }

    /** Marks the app as covered (false) or in front again (true). */
    public static void setActive(boolean value) {
        active = value;
    }

    /** Records the state reported at the end of an ad flow; same effect as {@link #setActive}. */
    public static void update(boolean value) {
        setActive(value);
    }
}
