// Stand-in for Firebase Crashlytics' CrashlyticsReportWithSessionId: only the session id the send
// queue logs.
package reports;

public final class SessionReport {
    public final String sessionId;

    public SessionReport(String sessionId) {
        this.sessionId = sessionId;
    }
}
