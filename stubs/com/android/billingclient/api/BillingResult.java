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
}
