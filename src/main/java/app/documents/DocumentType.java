/*
 * Pairs a display name with the file extensions it covers; toString returns only the name.
 */
package app.documents;

import java.io.Serializable;

public class DocumentType implements Serializable {
    public final String name;
    public final FileExtension[] extensions;

    public DocumentType(String name, FileExtension... extensions) {
        this.name = name;
        // The varargs array is stored by reference, so later writes to a caller's array show
        // through here.
        this.extensions = extensions;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
