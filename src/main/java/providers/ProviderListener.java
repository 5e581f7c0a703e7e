package providers;

/**
 * Told once a component that may come late (Crashlytics' native component, Remote Config) is
 * available: {@link #handle} gets the provider to take it from.
 */
public interface ProviderListener {
    /** Called with the provider of the component once it can be had. */
    void handle(ProviderCallback provider);
}
