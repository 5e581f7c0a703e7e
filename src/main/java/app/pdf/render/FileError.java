package app.pdf.render;

import java.io.File;

/**
 * A file paired with the exception raised while handling it.
 */
public final class FileError {
    /**
     * A file paired with the exception raised for it.
     */
    public final File file;
    public final Exception error;

    public FileError(File file, Exception error) {
        this.file = file;
        this.error = error;
    }
}
