/*
 * Notifies a listener when the text colour, text size or font changes.
 */
package com.briteto.interfaces;

import com.briteto.models.V4Font;

import org.jetbrains.annotations.NotNull;

public interface PaintChangeListener {
    void onColorChange(int color);

    void onTextSizeChange(float textSize);

    void onFontChange(@NotNull V4Font font);
}
