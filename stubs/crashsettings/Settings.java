// Stands in for Firebase Crashlytics' crash-reporting settings (settings.Settings); Crashlytics is
// not served from Maven Central. Only the values the app's settings parsers build.
package crashsettings;

/** Crash-reporting settings: when they expire, session limits, feature flags and upload pacing. */
public final class Settings {
    /** Session limits: custom exception events kept per session and complete sessions kept. */
    public static final class SessionData {
        public final int maxCustomExceptionEvents;
        public final int maxCompleteSessionsCount;

        public SessionData(int maxCustomExceptionEvents, int maxCompleteSessionsCount) {
            this.maxCustomExceptionEvents = maxCustomExceptionEvents;
            this.maxCompleteSessionsCount = maxCompleteSessionsCount;
        }
    }

    /** Which reports are collected: crashes, ANRs, build ids. */
    public static final class FeatureFlagData {
        public final boolean collectReports;
        public final boolean collectAnrs;
        public final boolean collectBuildIds;

        public FeatureFlagData(boolean collectReports, boolean collectAnrs, boolean collectBuildIds) {
            this.collectReports = collectReports;
            this.collectAnrs = collectAnrs;
            this.collectBuildIds = collectBuildIds;
        }
    }

    public final long expiresAt;
    public final SessionData sessionData;
    public final FeatureFlagData featureFlagData;
    /** Reports sent on demand per minute, the backoff base and the backoff step in seconds. */
    public final double onDemandUploadRatePerMinute;
    public final double onDemandBackoffBase;
    public final int onDemandBackoffStepDurationSeconds;

    public Settings(long expiresAt, SessionData sessionData, FeatureFlagData featureFlagData,
            double onDemandUploadRatePerMinute, double onDemandBackoffBase, int onDemandBackoffStepDurationSeconds) {
        this.expiresAt = expiresAt;
        this.sessionData = sessionData;
        this.featureFlagData = featureFlagData;
        this.onDemandUploadRatePerMinute = onDemandUploadRatePerMinute;
        this.onDemandBackoffBase = onDemandBackoffBase;
        this.onDemandBackoffStepDurationSeconds = onDemandBackoffStepDurationSeconds;
    }
}
