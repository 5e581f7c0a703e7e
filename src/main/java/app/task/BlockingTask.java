package app.task;

import pdf.PdfException;

import java.io.IOException;

/**
 * Work that may block and may throw IOException or PdfException.
 */
public interface BlockingTask {
    Object run() throws IOException, PdfException;
}
