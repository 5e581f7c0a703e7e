/*
 * Holds a fixed snapshot of one file's name, path, size, modified time and MIME type. It is built
 * either from a File on disk or from given values. It offers per-field comparison for sorting,
 * equality on path, size and date, display strings for size and date, and a content Uri through
 * FileProvider.
 */
package com.ixronia.query.files;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

public class FileSpec implements Serializable {
    public final long date;
    public final boolean isDirectory;
    public final long longSize;
    public final String mimeType;
    public final String name;
    public final String path;

    public FileSpec(String path) {
        this(new File(path));
    }

    public FileSpec(String name, String path, long longSize, long date, String mimeType) {
        // With given values, a directory is marked only by a null mimeType.
        this.isDirectory = mimeType == null;
        this.name = name;
        this.path = path;
        this.longSize = longSize;
        this.date = date;
        this.mimeType = mimeType;
    }

    /**
     * Gives ascending order on one field. Name, path and MIME type compare ignoring case, while
     * size and date compare as numbers. Any other SortBy value treats both specs as equal.
     */
    public int compareTo(@NonNull FileSpec fileSpec, @NonNull QueryParams.SortBy sortBy) {
        int iCompareToIgnoreCase;
        int i;
        switch (sortBy) {
            case FILE_NAME:
                iCompareToIgnoreCase = this.name.compareToIgnoreCase(fileSpec.name);
                break;
            case FILE_PATH:
                iCompareToIgnoreCase = this.path.compareToIgnoreCase(fileSpec.path);
                break;
            case FILE_SIZE:
                i = Long.compare(this.longSize, fileSpec.longSize);
                return i;
            case MIME_TYPE:
                iCompareToIgnoreCase = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER).compare(this.mimeType, fileSpec.mimeType);
                break;
            case DATE_MODIFY:
                i = Long.compare(this.date, fileSpec.date);
                return i;
            default:
                iCompareToIgnoreCase = 0;
                break;
        }
        return iCompareToIgnoreCase;
    }

    public final boolean equals(Object obj) {
        boolean isEqual = true;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FileSpec)) {
            return false;
        }
        FileSpec fileSpec = (FileSpec) obj;
        // Name, mimeType and isDirectory are not compared, so two specs with the same path, size
        // and time are equal whatever their names.
        if (this.longSize != fileSpec.longSize || this.date != fileSpec.date || !Objects.equals(this.path, fileSpec.path)) {
            isEqual = false;
        }
        return isEqual;
    }

    public String getDateString(Context context) {
        // Formats the same timestamp twice with two DateUtils flag sets and passes both parts,
        // with a space between them, to a_2.l.
        return androidx.appcompat.widget.a_2.concat(DateUtils.formatDateTime(context, this.date, DateUtils.FORMAT_ABBREV_MONTH), " ", DateUtils.formatDateTime(context, this.date, DateUtils.FORMAT_SHOW_TIME));
    }

    public String getExtension() {
        int iLastIndexOf;
        String strSubstring = null;
        // 46 is the char code of '.'. Directories and paths without a dot give null, and
        // "/x/a.tar.gz" gives "gz".
        if (!this.isDirectory && this.path != null && (iLastIndexOf = this.path.lastIndexOf(46)) > this.path.lastIndexOf(47)) {
            strSubstring = this.path.substring(iLastIndexOf + 1);
        }
        return strSubstring;
    }

    public File getFile() {
        return new File(this.path);
    }

    public String getSizeString(Context context) {
        return Formatter.formatFileSize(context, this.longSize);
    }

    public Uri getUri(Context context) {
        // The default authority is the package name plus ".provider", which must match the
        // FileProvider the app declares.
        return getUri(context, context.getPackageName() + ".provider");
    }

    public int hashCode() {
        // Built from the same three fields that equals compares, so equal specs hash alike.
        return Long.hashCode(this.date) + androidx.exifinterface.media.a_2.hashStep(this.longSize, Objects.hashCode(this.path) * 31, 31);
    }

    @NonNull
    public String toString() {
        StringBuilder builder = new StringBuilder("FileSpec{path='");
        builder.append(this.path);
        builder.append(", size=");
        builder.append(this.longSize);
        builder.append(", date=");
        builder.append(this.date);
        builder.append(", mimeType=");
        return androidx.appcompat.widget.a_2.appendLast(builder, this.mimeType, '}');
    }

    public FileSpec(File file) {
        Objects.requireNonNull(file);
        this.isDirectory = file.isDirectory();
        this.name = file.getName();
        this.path = file.getPath();
        // Size and time are read once, at construction, so later changes to the file on disk are
        // not reflected.
        this.longSize = file.length();
        this.date = file.lastModified();
        this.mimeType = MimeTypes.getMimeType(file.getPath(), file.isDirectory());
    }

    public Uri getUri(Context context, String authority) {
        try {
            return FileProvider.getUriForFile(context, authority, getFile());
        } catch (Exception unused) {
            return Uri.fromFile(getFile());
        }
    }
}
