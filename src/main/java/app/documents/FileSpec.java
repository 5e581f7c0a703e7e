/*
 * Immutable record of one file row: name, path, size, modification time and MIME type, with a flag
 * set when the type is null.
 */
package app.documents;

import java.io.Serializable;
import java.util.Objects;

public final class FileSpec implements Serializable {

    public final boolean mimeTypeMissing;
    public final String name;
    public final String path;
    public final long size;
    public final long dateModified;
    public final String mimeType;

    public FileSpec(long size, String name, String path, long dateModified, String mimeType) {
        // Derived once here, so it always matches the final mimeType field.
        this.mimeTypeMissing = mimeType == null;
        this.name = name;
        this.path = path;
        this.size = size;
        // MediaFileQuery passes the stored value multiplied by 1000.
        this.dateModified = dateModified;
        this.mimeType = mimeType;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileSpec)) {
            return false;
        }
        FileSpec that = (FileSpec) o;
        // Identity is path, size and modification time only; specs differing just in name or MIME
        // type are equal.
        return this.size == that.size &&
                this.dateModified == that.dateModified &&
                Objects.equals(this.path, that.path);
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the three fields equals compares, so equal specs share a hash; a null
        // path hashes to 0.
        int result = Objects.hashCode(path);
        result = 31 * result + Long.hashCode(size);
        result = 31 * result + Long.hashCode(dateModified);
        return result;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("FileSpec{");
        sb.append("path='").append(this.path);
        sb.append(", size=").append(this.size);
        sb.append(", date=").append(this.dateModified);
        sb.append(", mimeType=").append(this.mimeType);
        sb.append('}');
        return sb.toString();
    }
}
