// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): no network, no messages.
package com.google.firebase.messaging;

/** Push messaging; with no backend no token is made and no message arrives. */
public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private boolean autoInitEnabled;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Whether a token would be made at start-up. */
    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }
}
