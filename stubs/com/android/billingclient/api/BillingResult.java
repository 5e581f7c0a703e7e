// Stand-in for Google Play Billing (com.android.billingclient.api): no Play Store, always unpaid.
package com.android.billingclient.api;

/** The outcome of a billing call: a response code and a debug message. */
public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    /** Starts a result, as Play Billing's BillingResult.newBuilder() does. */
    public static Builder newBuilder() {
        return new Builder();
    }

    /** Builds a {@link BillingResult} from a response code and a debug message. */
    public static final class Builder {
        private int responseCode;
        private String debugMessage = "";

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            this.debugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(responseCode, debugMessage);
        }
    }
}
