package app.util3;

/**
 * Stand-in for Play Billing's fixed results: the ones the connection code hands its listeners.
 */
public final class ExportResult {
    /** Reported when the billing service could not be reached again after a disconnect. */
    public static final Snapshot RECONNECT_FAILED = new Snapshot(-1, "Service connection is disconnected.");

    /** Reported for every call here: no Play Store, so no purchase can be made or found. */
    public static final Snapshot BILLING_UNAVAILABLE = new Snapshot(3, "Billing service unavailable on device.");

    /** Reported when an asynchronous billing call was cancelled for taking too long. */
    public static final Snapshot SERVICE_TIMEOUT = new Snapshot(-3, "Timeout communicating with service.");

    private ExportResult() {
    }
}
