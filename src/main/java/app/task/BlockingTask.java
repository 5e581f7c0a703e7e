/*
 * A unit of work returning an object, possibly throwing IOException or PdfException.
 */
package app.task;

import app.pdf.errors.PdfException;

import java.io.IOException;

public interface BlockingTask {
    Object run() throws IOException, PdfException;
}
