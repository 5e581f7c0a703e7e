// Stand-in for Firebase Remote Config's ConfigRealtimeHttpClient, which is not rebuilt here: it
// keeps the retry bookkeeping but opens no stream and schedules no retry.
package remoteconfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Date;

/** The realtime config stream: its connection state, retry budget and backoff. */
public class ConfigFetcher {
    public final ConfigMetadata metadata;
    public final Clock clock;
    /** True while a stream connection is held. */
    public boolean connectionRunning;
    /** Stream attempts left before retries stop. */
    public int retriesRemaining = 8;
    /** Failed attempts in a row; reset by a 200. */
    public int failedAttempts;
    /** True once an error has been reported to the listeners. */
    public boolean errorReported;

    public ConfigFetcher(ConfigMetadata metadata, Clock clock) {
        this.metadata = metadata;
        this.clock = clock;
    }

    /** Statuses worth another attempt: 408, 429, 502, 503 and 504. */
    public static boolean isRetryable(int statusCode) {
        return statusCode == 408 || statusCode == 429 || statusCode == 502 || statusCode == 503
                || statusCode == 504;
    }

    /** Disconnects the connection, if there is one. */
    public static void closeConnection(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /** The error body's text, or a generic message when it can't be read. */
    public static String parseForbiddenMessage(InputStream errorStream) {
        if (errorStream == null) {
            return "Unable to connect to the server, access is forbidden.";
        }
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
            return "Unable to connect to the server, access is forbidden.";
        }
        return text.length() == 0 ? "Unable to connect to the server, access is forbidden." : text.toString();
    }

    /** Counts a failed attempt and stores it with the time it happened. */
    public synchronized void recordFailedAttempt(Date when) {
        failedAttempts++;
        metadata.setRealtimeBackoff(failedAttempts, when);
    }

    /** Marks that the stream's listeners were told of an error; retries stop. */
    public synchronized void notifyError() {
        errorReported = true;
        retriesRemaining = 0;
    }

    /** Uses one retry from the budget; there is no stream to reopen in this build. */
    public synchronized void scheduleRetry() {
        if (retriesRemaining > 0) {
            retriesRemaining--;
        }
    }

    /** A reader of the open stream's messages. */
    public StreamListener createStreamListener(HttpURLConnection connection) {
        return new StreamListener(connection);
    }

    /** Reads the stream until the server closes it. */
    public static final class StreamListener {
        private final HttpURLConnection connection;

        StreamListener(HttpURLConnection connection) {
            this.connection = connection;
        }

        public void listen() throws IOException {
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                    // Messages are only consumed: no config update is applied in this build.
                }
            }
        }
    }
}
