/*
 * Holds string identifiers for ad placements, grouped by prefix into app-open, banner,
 * interstitial, native and rewarded slots. INSTANCE is a singleton with no state beyond these
 * constants.
 */
package com.sysafen.ezteditor.core.common;

public final class AdPlacements {
    public static final String APP_OPEN_SPLASH = "app_open_splash";
    public static final String APP_OPEN_FOREGROUND = "app_open_foreground";
    public static final String BANNER_ROOT_TABS = "banner_root_tabs";
    public static final String BANNER_READER_WORD = "banner_reader_word";
    public static final String BANNER_READER_SHEETS = "banner_reader_sheets";
    public static final String BANNER_READER_SLIDES = "banner_reader_slides";
    public static final String BANNER_READER_PDF = "banner_reader_pdf";
    public static final String INTER_READER_EXIT = "inter_reader_exit";
    /**
     * The three NATIVE_READER_ constants hold values ending in document_end that do not follow
     * their names, so match them by value, not by name.
     */
    public static final String NATIVE_READER_WORD = "word_document_end";
    public static final String NATIVE_READER_SLIDES = "slides_document_end";
    public static final String NATIVE_READER_PDF = "pdf_document_end";
    public static final String NATIVE_HOME_RECENT = "native_home_recent";
    public static final String NATIVE_TOOLS = "native_tools_catalog";
    public static final String REWARDED_BATCH_CONVERSION = "rewarded_batch_conversion";
    public static final String REWARDED_AI_ACTION = "rewarded_ai_action";

    public static final AdPlacements INSTANCE = new AdPlacements();

    private AdPlacements() {
    }
}
