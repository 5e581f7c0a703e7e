/*
 * Orders files newest first by last-modified time and breaks ties by name in ascending order, so
 * two files with equal times sort "a.pdf" before "b.pdf".
 */
package app.pdf.render;

import java.io.File;
import java.util.Comparator;

public final class FileDateNameComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        File file = (File) obj;
        File file2 = (File) obj2;
        int compare = Long.compare(file2.lastModified(), file.lastModified());
        return compare != 0 ? compare : file.getName().compareTo(file2.getName());
    }
}
