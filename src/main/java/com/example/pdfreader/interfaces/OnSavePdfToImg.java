/*
 * Callback that receives the path chosen when saving PDF pages as images; the path may be null.
 */
package com.example.pdfreader.interfaces;

import org.jetbrains.annotations.Nullable;

public interface OnSavePdfToImg {
    void onClickSave(@Nullable String path);
}
