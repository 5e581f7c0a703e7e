package com.sysafen.ezteditor.feature.tools;

public final class R {
    private R() {}

    public static final class color {
        public static int tools_amber = 2131100861;
        public static int tools_amber_soft = 2131100862;
        public static int tools_background = 2131100863;
        public static int tools_brand_mark_end = 2131100864;
        public static int tools_brand_mark_start = 2131100865;
        public static int tools_category_tab_text = 2131100866;
        public static int tools_chip_background = 2131100867;
        public static int tools_chip_text = 2131100868;
        public static int tools_faint = 2131100869;
        public static int tools_featured_center = 2131100870;
        public static int tools_featured_copy = 2131100871;
        public static int tools_featured_end = 2131100872;
        public static int tools_featured_line = 2131100873;
        public static int tools_featured_pill = 2131100874;
        public static int tools_featured_pill_line = 2131100875;
        public static int tools_featured_pill_text = 2131100876;
        public static int tools_featured_start = 2131100877;
        public static int tools_hancom = 2131100878;
        public static int tools_hancom_soft = 2131100879;
        public static int tools_ink = 2131100880;
        public static int tools_line = 2131100881;
        public static int tools_muted = 2131100882;
        public static int tools_nav_active = 2131100883;
        public static int tools_node_csv_end = 2131100884;
        public static int tools_node_csv_line = 2131100885;
        public static int tools_node_csv_start = 2131100886;
        public static int tools_node_hancom_end = 2131100887;
        public static int tools_node_hancom_line = 2131100888;
        public static int tools_node_hancom_start = 2131100889;
        public static int tools_node_odf_end = 2131100890;
        public static int tools_node_odf_line = 2131100891;
        public static int tools_node_odf_start = 2131100892;
        public static int tools_node_pdf_end = 2131100893;
        public static int tools_node_pdf_line = 2131100894;
        public static int tools_node_pdf_start = 2131100895;
        public static int tools_node_sheet_end = 2131100896;
        public static int tools_node_sheet_line = 2131100897;
        public static int tools_node_sheet_start = 2131100898;
        public static int tools_node_slide_end = 2131100899;
        public static int tools_node_slide_line = 2131100900;
        public static int tools_node_slide_start = 2131100901;
        public static int tools_node_word_end = 2131100902;
        public static int tools_node_word_line = 2131100903;
        public static int tools_node_word_start = 2131100904;
        public static int tools_odf = 2131100905;
        public static int tools_odf_soft = 2131100906;
        public static int tools_on_primary = 2131100907;
        public static int tools_pdf = 2131100908;
        public static int tools_pdf_soft = 2131100909;
        public static int tools_primary = 2131100910;
        public static int tools_primary_end = 2131100911;
        public static int tools_primary_soft = 2131100912;
        public static int tools_scrim = 2131100913;
        public static int tools_sheet = 2131100914;
        public static int tools_sheet_soft = 2131100915;
        public static int tools_slate = 2131100916;
        public static int tools_slate_soft = 2131100917;
        public static int tools_slide = 2131100918;
        public static int tools_slide_soft = 2131100919;
        public static int tools_success = 2131100920;
        public static int tools_surface = 2131100921;
        public static int tools_surface_soft = 2131100922;
        public static int tools_word = 2131100923;
        public static int tools_word_soft = 2131100924;

        private color() {}
    }

    public static final class dimen {
        public static int tools_card_radius = 2131166856;
        public static int tools_compact_card_min_height = 2131166857;
        public static int tools_page_padding = 2131166858;
        public static int tools_topbar_height = 2131166859;
        public static int tools_touch_target = 2131166860;
        public static int tools_wide_card_min_height = 2131166861;

        private dimen() {}
    }

    public static final class drawable {
        public static int tools_bg_badge = 2131232185;
        public static int tools_bg_batch = 2131232186;
        public static int tools_bg_bottom_nav = 2131232187;
        public static int tools_bg_brand = 2131232188;
        public static int tools_bg_busy_card = 2131232189;
        public static int tools_bg_card_accent = 2131232190;
        public static int tools_bg_category_selected = 2131232191;
        public static int tools_bg_category_tab = 2131232192;
        public static int tools_bg_featured = 2131232193;
        public static int tools_bg_featured_launch = 2131232194;
        public static int tools_bg_featured_pill = 2131232195;
        public static int tools_bg_icon_selected = 2131232196;
        public static int tools_bg_node_csv = 2131232197;
        public static int tools_bg_node_hancom = 2131232198;
        public static int tools_bg_node_odf = 2131232199;
        public static int tools_bg_node_pdf = 2131232200;
        public static int tools_bg_node_primary = 2131232201;
        public static int tools_bg_node_sheet = 2131232202;
        public static int tools_bg_node_slate = 2131232203;
        public static int tools_bg_node_slide = 2131232204;
        public static int tools_bg_node_word = 2131232205;
        public static int tools_bg_search = 2131232206;
        public static int tools_bg_search_focused = 2131232207;
        public static int tools_bg_soft_card = 2131232208;
        public static int tools_bg_symbol_badge = 2131232209;
        public static int tools_ic_account = 2131232210;
        public static int tools_ic_archive = 2131232211;
        public static int tools_ic_arrow = 2131232212;
        public static int tools_ic_batch = 2131232213;
        public static int tools_ic_brand = 2131232214;
        public static int tools_ic_check_chip = 2131232215;
        public static int tools_ic_clock = 2131232216;
        public static int tools_ic_close = 2131232217;
        public static int tools_ic_document = 2131232218;
        public static int tools_ic_files = 2131232219;
        public static int tools_ic_hancom = 2131232220;
        public static int tools_ic_home = 2131232221;
        public static int tools_ic_image_pdf = 2131232222;
        public static int tools_ic_lock = 2131232223;
        public static int tools_ic_odf = 2131232224;
        public static int tools_ic_scan = 2131232225;
        public static int tools_ic_search = 2131232226;
        public static int tools_ic_sheet = 2131232227;
        public static int tools_ic_slides = 2131232228;
        public static int tools_ic_status_dot = 2131232229;
        public static int tools_ic_swap = 2131232230;
        public static int tools_ic_tools = 2131232231;
        public static int tools_ic_zap = 2131232232;

        private drawable() {}
    }

    public static final class id {
        public static int tools_busy_overlay = 2131364201;
        public static int tools_card_accent = 2131364202;
        public static int tools_card_badge = 2131364203;
        public static int tools_card_description = 2131364204;
        public static int tools_card_footer = 2131364205;
        public static int tools_card_icon = 2131364206;
        public static int tools_card_icon_surface = 2131364207;
        public static int tools_card_route = 2131364208;
        public static int tools_card_title = 2131364209;
        public static int tools_categories = 2131364210;
        public static int tools_category_all = 2131364211;
        public static int tools_category_hancom = 2131364212;
        public static int tools_category_odf = 2131364213;
        public static int tools_category_office = 2131364214;
        public static int tools_category_pdf = 2131364215;
        public static int tools_featured = 2131364216;
        public static int tools_featured_route = 2131364217;
        public static int tools_format_icon = 2131364218;
        public static int tools_format_label = 2131364219;
        public static int tools_list = 2131364220;
        public static int tools_native_ad = 2131364221;
        public static int tools_nav_icon = 2131364222;
        public static int tools_nav_icon_frame = 2131364223;
        public static int tools_nav_label = 2131364224;
        public static int tools_quick_images = 2131364225;
        public static int tools_quick_scan = 2131364226;
        public static int tools_search = 2131364227;
        public static int tools_search_clear = 2131364228;
        public static int tools_search_container = 2131364229;
        public static int tools_section_count = 2131364230;
        public static int tools_symbol_surface = 2131364231;

        private id() {}
    }

    public static final class layout {
        public static int tools_fragment = 2131558856;
        public static int tools_item_card_compact = 2131558857;
        public static int tools_item_card_wide = 2131558858;
        public static int tools_item_empty = 2131558859;
        public static int tools_item_featured = 2131558860;
        public static int tools_item_format_node = 2131558861;
        public static int tools_item_format_symbol = 2131558862;
        public static int tools_item_nav = 2131558863;
        public static int tools_item_quick_actions = 2131558864;
        public static int tools_item_search_filters = 2131558865;
        public static int tools_item_section = 2131558866;

        private layout() {}
    }

    public static final class string {
        public static int tool_batch_description = 2131954583;
        public static int tool_batch_footer = 2131954584;
        public static int tool_batch_title = 2131954585;
        public static int tool_hancom_description = 2131954586;
        public static int tool_hancom_footer = 2131954587;
        public static int tool_hancom_title = 2131954588;
        public static int tool_legacy_description = 2131954589;
        public static int tool_legacy_footer = 2131954590;
        public static int tool_legacy_title = 2131954591;
        public static int tool_odf_description = 2131954592;
        public static int tool_odf_footer = 2131954593;
        public static int tool_odf_title = 2131954594;
        public static int tool_office_pdf_description = 2131954595;
        public static int tool_office_pdf_footer = 2131954596;
        public static int tool_office_pdf_title = 2131954597;
        public static int tool_pdf_document_description = 2131954598;
        public static int tool_pdf_document_footer = 2131954599;
        public static int tool_pdf_document_title = 2131954600;
        public static int tool_pdf_sheet_description = 2131954601;
        public static int tool_pdf_sheet_footer = 2131954602;
        public static int tool_pdf_sheet_title = 2131954603;
        public static int tool_pdf_slides_description = 2131954604;
        public static int tool_pdf_slides_footer = 2131954605;
        public static int tool_pdf_slides_title = 2131954606;
        public static int tool_searchable_description = 2131954607;
        public static int tool_searchable_footer = 2131954608;
        public static int tool_searchable_title = 2131954609;
        public static int tools_all_tools = 2131954611;
        public static int tools_badge_new = 2131954612;
        public static int tools_badge_pro = 2131954613;
        public static int tools_batch_body = 2131954614;
        public static int tools_batch_kicker = 2131954615;
        public static int tools_batch_title = 2131954616;
        public static int tools_category_all = 2131954617;
        public static int tools_category_hancom = 2131954618;
        public static int tools_category_odf = 2131954619;
        public static int tools_category_office = 2131954620;
        public static int tools_category_pdf = 2131954621;
        public static int tools_clear_search = 2131954622;
        public static int tools_empty_body = 2131954623;
        public static int tools_empty_title = 2131954624;
        public static int tools_error_mime = 2131954625;
        public static int tools_error_no_file = 2131954626;
        public static int tools_error_not_connected = 2131954627;
        public static int tools_error_single_only = 2131954628;
        public static int tools_error_too_many = 2131954629;
        public static int tools_error_unknown = 2131954630;
        public static int tools_error_unreadable = 2131954631;
        public static int tools_error_unsupported = 2131954632;
        public static int tools_eyebrow = 2131954633;
        public static int tools_featured_action = 2131954634;
        public static int tools_featured_body = 2131954635;
        public static int tools_featured_body_prototype = 2131954636;
        public static int tools_featured_kicker = 2131954637;
        public static int tools_featured_title = 2131954638;
        public static int tools_featured_title_prototype = 2131954639;
        public static int tools_heading = 2131954640;
        public static int tools_heading_prototype = 2131954641;
        public static int tools_intro = 2131954642;
        public static int tools_intro_prototype = 2131954643;
        public static int tools_library_kicker = 2131954644;
        public static int tools_library_title = 2131954645;
        public static int tools_nav_files = 2131954646;
        public static int tools_nav_home = 2131954647;
        public static int tools_nav_recent = 2131954648;
        public static int tools_nav_tools = 2131954649;
        public static int tools_on_device = 2131954650;
        public static int tools_quick_images = 2131954651;
        public static int tools_quick_scan = 2131954652;
        public static int tools_reading_files = 2131954653;
        public static int tools_reward_body = 2131954654;
        public static int tools_reward_cancel = 2131954655;
        public static int tools_reward_cta = 2131954656;
        public static int tools_reward_dialog_body = 2131954657;
        public static int tools_reward_dialog_title = 2131954658;
        public static int tools_reward_kicker = 2131954659;
        public static int tools_reward_title = 2131954660;
        public static int tools_reward_unavailable = 2131954661;
        public static int tools_reward_watch = 2131954662;
        public static int tools_search_hint = 2131954663;
        public static int tools_select_file = 2131954664;
        public static int tools_select_files = 2131954665;
        public static int tools_subtitle = 2131954666;
        public static int tools_subtitle_short = 2131954667;
        public static int tools_title = 2131954668;
        public static int tools_title_short = 2131954669;

        private string() {}
    }

    public static final class style {
        public static int ToolsCategoryTab = 2132017992;

        private style() {}
    }
}
