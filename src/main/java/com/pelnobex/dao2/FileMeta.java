package com.pelnobex.dao2;

/**
 * What the library keeps about one book file: its path and the title shown for it (the user may
 * rename the title on the book's info screen; the file keeps its name).
 */
public class FileMeta {
    private final String path;
    private String title;

    public FileMeta(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
