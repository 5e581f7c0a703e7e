/*
 * Returns the bottom inset for the document chat: while it is visible, the larger of the keyboard
 * and navigation insets (300 and 48 give 300), and 0 otherwise; a negative inset throws.
 */
package com.sysafen.ezteditor.feature.smartactions;

public final class DocumentChatInsets {
    public static final int documentChatBottomInset(boolean visible, int imeInset, int navigationInset) {
        if (!(imeInset >= 0 && navigationInset >= 0)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (visible) {
            return Math.max(imeInset, navigationInset);
        }
        return 0;
    }
}
