/*
 * Lists the conversion directions a job can request.
 */
package com.synedor.documentreader.wordoffice.convert.task;

public enum ConvertType {

    DOC_TO_PDF,
    XLS_TO_PDF,
    PPT_TO_PDF,

    PDF_TO_DOC,
    IMG_TO_DOC,

    IMG_TO_XLS,
}
