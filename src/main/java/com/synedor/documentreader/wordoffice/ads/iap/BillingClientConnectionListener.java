/*
 * Callback that reports whether a billing client connected, together with its response code.
 */
package com.synedor.documentreader.wordoffice.ads.iap;

public interface BillingClientConnectionListener {
    void onConnected(boolean connected, int responseCode);
}
