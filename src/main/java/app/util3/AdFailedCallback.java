package app.util3;

/** The connection listener of the old premium screen: told the result of the billing setup. */
public interface AdFailedCallback {
    void onSkuDetailsResponse(Snapshot snapshot);
}
