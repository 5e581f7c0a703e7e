/*
 * Callbacks to add a signature, or to delete or select one by its font name.
 */
package com.briteto.interfaces;

import org.jetbrains.annotations.NotNull;

public interface SignatureClickListener {
    void onAddSignature();

    void onDeleteSignature(@NotNull String fontName);

    void onSelect(@NotNull String fontName);
}
