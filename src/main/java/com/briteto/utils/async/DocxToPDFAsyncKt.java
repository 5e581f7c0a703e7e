/*
 * Holds a private string constant naming the "All Documents" parent folder.
 */
package com.briteto.utils.async;

import org.jetbrains.annotations.NotNull;

public final class DocxToPDFAsyncKt {
    @NotNull
    private static final String ALL_FATHER_FOLDER_NAME = "All Documents";
}
