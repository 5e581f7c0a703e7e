package com.pelnobex.pdf.info.view;

/** The name the user gave the open book in the rename dialog (null until renamed). */
public final class BookNameSetter {
    public static volatile String bookName;

    private BookNameSetter() {
    }

    /** A blank answer keeps the name there was. */
    public static void applyResult(String name) {
        if (name != null && !name.trim().isEmpty()) {
            bookName = name.trim();
        }
    }
}
