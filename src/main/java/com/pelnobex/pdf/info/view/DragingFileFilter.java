/*
 * FileFilter that keeps no state and delegates each accept decision to
 * FileFilterActions.acceptFile.
 */
package com.pelnobex.pdf.info.view;

import java.io.File;
import java.io.FileFilter;

public final class DragingFileFilter implements FileFilter {
    public DragingFileFilter() {
    }

    @Override
    public final boolean accept(File file) {
        return FileFilterActions.acceptFile(file);
    }
}
