// Stand-in for Google User Messaging Platform consent (com.google.android.ump): no network.
package com.google.android.ump;

import android.content.Context;

/** Debug settings of a consent request (none are used here). */
public class ConsentDebugSettings {
    private ConsentDebugSettings() {
    }

    /** Builds the settings. */
    public static class Builder {
        public Builder(Context context) {
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
