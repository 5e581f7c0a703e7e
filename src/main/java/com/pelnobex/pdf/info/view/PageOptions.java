package com.pelnobex.pdf.info.view;

import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The page-view options of the reader's settings sheet, in the order it lists them, and the page
 * margin picked there. One set for the whole process, like the reader's other settings.
 */
public final class PageOptions {
    /** Cut the white margins off each page. */
    public static volatile boolean cropMargins;
    /** Show two pages side by side. */
    public static volatile boolean doublePages;
    /** With two pages side by side: the cover stands alone, so spreads pair as printed. */
    public static volatile boolean coverAlone;
    /** Show the page number over the page. */
    public static volatile boolean showPageNumber = true;
    /** Space around each page, in dp. */
    public static volatile int pageMargin;

    private PageOptions() {
    }

    public static void onFirstOptionChanged(CompoundButton button, boolean checked) {
        cropMargins = checked;
    }

    public static void onSecondOptionChanged(CompoundButton button, boolean checked) {
        doublePages = checked;
    }

    public static void onThirdOptionChanged(CompoundButton button, boolean checked) {
        coverAlone = checked;
    }

    public static void onFourthOptionChanged(CompoundButton button, boolean checked) {
        showPageNumber = checked;
    }

    /**
     * An option that two others depend on: they can be changed only while it is on (e.g. the
     * spread options only mean something with two pages side by side).
     */
    public static void onLinkedOptionChanged(CheckBox first, CheckBox second, CompoundButton button, boolean checked) {
        first.setEnabled(checked);
        second.setEnabled(checked);
    }

    /** The margin picked in the number dialog; a negative value is not taken. */
    public static boolean onValueSelected(int value) {
        if (value < 0) {
            return false;
        }
        pageMargin = value;
        return true;
    }
}
