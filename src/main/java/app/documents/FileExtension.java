/*
 * Wraps a single extension string such as ".pdf", stored unchanged.
 */
package app.documents;

import java.io.Serializable;

public final class FileExtension implements Serializable {
    public final String extension;

    public FileExtension(String extension) {
        this.extension = extension;
    }
}
