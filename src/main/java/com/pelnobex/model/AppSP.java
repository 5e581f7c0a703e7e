package com.pelnobex.model;

/**
 * Reader settings that outlive a book: how the next book opens ({@link #readingMode}: 1 scroll,
 * 2 book, 3 musician). One shared instance.
 */
public final class AppSP {
    private static final AppSP INSTANCE = new AppSP();

    /** 1 continuous scroll, 2 book (page by page), 3 musician (auto-scroll). */
    public volatile int readingMode = 1;

    public static AppSP get() {
        return INSTANCE;
    }
}
