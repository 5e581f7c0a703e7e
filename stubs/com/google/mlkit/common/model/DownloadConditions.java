// Stand-in for ML Kit common model download conditions (com.google.mlkit.common.model).
package com.google.mlkit.common.model;

/** When a model may be downloaded. */
public class DownloadConditions {
    private final boolean wifiRequired;

    private DownloadConditions(boolean wifiRequired) {
        this.wifiRequired = wifiRequired;
    }

    public boolean isWifiRequired() {
        return wifiRequired;
    }

    /** Builds the conditions. */
    public static class Builder {
        private boolean wifiRequired;

        public Builder requireWifi() {
            wifiRequired = true;
            return this;
        }

        public DownloadConditions build() {
            return new DownloadConditions(wifiRequired);
        }
    }
}
