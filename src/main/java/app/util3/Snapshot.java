package app.util3;

/**
 * Stand-in for Google Play Billing's BillingResult: the response code of a billing call (0 OK,
 * 3 BILLING_UNAVAILABLE, -1 SERVICE_DISCONNECTED ...) and a message for the log.
 */
public final class Snapshot {
    public int responseCode;
    public String debugMessage;

    public Snapshot(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }
}
