/*
 * Value object for a single PDF page thumbnail request, made of the file path, the target width in
 * pixels and a zero-based page index. The two-argument constructor picks the first page, and
 * equals and hashCode compare all three fields, so equal requests can share one cache key.
 */
package com.briteto.utils.glide.pdfthumb;

import java.util.Objects;

public class PdfThumbModel {
    public String path;
    public int pageWidth;
    public int pageIndex;

    public PdfThumbModel(String path, int pageWidth) {
        this(path, pageWidth, 0);
    }

    public PdfThumbModel(String path, int pageWidth, int pageIndex) {
        this.path = path;
        this.pageWidth = pageWidth;
        this.pageIndex = pageIndex;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PdfThumbModel)) {
            return false;
        }
        PdfThumbModel that = (PdfThumbModel) o;
        return this.pageWidth == that.pageWidth &&
                this.pageIndex == that.pageIndex &&
                Objects.equals(this.path, that.path);
    }

    @Override
    public int hashCode() {
        int result = Objects.hashCode(this.path);
        // Uses the usual multiply-by-31 fold, and a null path contributes 0.
        result = 31 * result + this.pageWidth;
        result = 31 * result + this.pageIndex;
        return result;
    }
}
