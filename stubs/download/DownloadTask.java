// Stand-in for the Pangle (ByteDance) ad SDK's media download task, which the app's copy of its
// response reader (app.bridge.TaggedHolder) fills. No ad loads, so no download ever starts: the
// type keeps the fields and outcomes the reader uses.
package download;

import java.io.File;
import java.io.RandomAccessFile;

/** One media file being downloaded into {@link #target}, resumed from {@link #startOffset}. */
public final class DownloadTask {

    /** Watches the transfer; the reader calls it as bytes arrive and before each write. */
    public interface Monitor {
        /** Called after each read and at the end of the stream. */
        void jtx();

        /** Called after each read and before each block is written. */
        void yt();
    }

    /** The file the media is written into. */
    public final File target;
    /** {@link #target} opened for writing at any offset. */
    public final RandomAccessFile file;
    /** Guards writes to {@link #file}. */
    public final Object lock = new Object();
    /** Watches the transfer. */
    public final Monitor monitor;
    /** Bytes already on disk from an earlier attempt; the body is written after them. */
    public long startOffset;
    /** Expected size of the whole file: the body length plus {@link #startOffset}. */
    public long totalLength;
    /** Whether the server answered with a success status. */
    public boolean successful;
    /** Error code of a failed download (30000 to 30003, or the HTTP status), 0 while none. */
    public int errorCode;
    /** Message of a failed download. */
    public String errorMessage;
    /** Whether the download ended, failed or complete. */
    public boolean finished;
    /** Whether the whole file arrived. */
    public boolean completed;

    public DownloadTask(File target, RandomAccessFile file, Monitor monitor, long startOffset) {
        this.target = target;
        this.file = file;
        this.monitor = monitor;
        this.startOffset = startOffset;
    }

    /** Ends {@code task} as failed with {@code code} and {@code message}. */
    public static void fail(DownloadTask task, int code, String message) {
        task.errorCode = code;
        task.errorMessage = message;
        task.finished = true;
    }

    /** Ends {@code task} as complete: the file holds {@link #totalLength} bytes. */
    public static void complete(DownloadTask task) {
        task.completed = true;
        task.finished = true;
    }
}
