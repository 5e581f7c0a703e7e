/*
 * A named DocumentType that gathers the extensions of several other types.
 */
package app.documents;

public final class DocumentGroup extends DocumentType {
    public DocumentGroup(String name, FileExtension[] extensions) {
        super(name, extensions);
    }
}
