/*
 * Callbacks fired when the user chooses to add an image or add text.
 */
package com.briteto.interfaces;

public interface ContentClickListener {
    void onAddImage();

    void onAddText();
}
