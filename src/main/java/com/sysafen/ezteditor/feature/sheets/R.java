package com.sysafen.ezteditor.feature.sheets;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int xls_acc = 2131100956;
        public static int xls_acc_dark = 2131100957;
        public static int xls_acc_soft = 2131100958;
        public static int xls_freeze_line = 2131100959;
        public static int xls_hdr_bg = 2131100960;
        public static int xls_hdr_border = 2131100961;
        public static int xls_hdr_fg = 2131100962;
        public static int xls_sel_fill = 2131100963;
        public static int xls_tab_bg = 2131100964;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_formula_suggestions = 2131230962;
        public static int bg_xls_chip_active = 2131231027;
        public static int bg_xls_qb_active = 2131231028;
        public static int bg_xls_rb_active = 2131231029;
        public static int bg_xls_stats = 2131231030;
        public static int bg_xls_tab = 2131231031;
        public static int bg_xls_tab_active = 2131231032;
        public static int ic_border_all = 2131231507;
        public static int ic_col_del = 2131231537;
        public static int ic_col_ins = 2131231538;
        public static int ic_dec_dec = 2131231548;
        public static int ic_dec_inc = 2131231549;
        public static int ic_fill = 2131231595;
        public static int ic_freeze = 2131231602;
        public static int ic_fx = 2131231604;
        public static int ic_merge = 2131231645;
        public static int ic_percent = 2131231686;
        public static int ic_row_del = 2131231715;
        public static int ic_row_ins = 2131231716;
        public static int ic_valign_bottom = 2131231773;
        public static int ic_valign_mid = 2131231774;
        public static int ic_valign_top = 2131231775;
        public static int ic_wrap = 2131231779;
    }

    public static final class layout {
        private layout() {}

        public static int sheets_fragment = 2131558847;
    }

    public static final class string {
        private string() {}

        public static int sh_border = 2131953974;
        public static int sh_border_all = 2131953975;
        public static int sh_border_none = 2131953976;
        public static int sh_border_outer = 2131953977;
        public static int sh_cancel = 2131953978;
        public static int sh_cd_add_sheet = 2131953979;
        public static int sh_cd_cancel = 2131953980;
        public static int sh_cd_close_ribbon = 2131953981;
        public static int sh_cd_commit = 2131953982;
        public static int sh_cd_menu = 2131953983;
        public static int sh_cd_mode = 2131953984;
        public static int sh_cd_redo = 2131953985;
        public static int sh_cd_ribbon = 2131953986;
        public static int sh_cd_undo = 2131953987;
        public static int sh_clear = 2131953988;
        public static int sh_clear_fmt = 2131953989;
        public static int sh_col_del = 2131953990;
        public static int sh_col_ins = 2131953991;
        public static int sh_copied = 2131953992;
        public static int sh_copy = 2131953993;
        public static int sh_creating_file = 2131953994;
        public static int sh_creating_pdf = 2131953995;
        public static int sh_creating_xlsx = 2131953996;
        public static int sh_cut = 2131953997;
        public static int sh_cut_done = 2131953998;
        public static int sh_dec_dec = 2131953999;
        public static int sh_dec_inc = 2131954000;
        public static int sh_default = 2131954001;
        public static int sh_default_title = 2131954002;
        public static int sh_delete = 2131954003;
        public static int sh_delete_confirm = 2131954004;
        public static int sh_delete_sheet = 2131954005;
        public static int sh_duplicate = 2131954006;
        public static int sh_edit_mode_toast = 2131954007;
        public static int sh_export_done = 2131954008;
        public static int sh_export_err = 2131954009;
        public static int sh_fill_color = 2131954010;
        public static int sh_fill_too_big = 2131954011;
        public static int sh_find_edit_required = 2131954012;
        public static int sh_fit_screen = 2131954013;
        public static int sh_font = 2131954014;
        public static int sh_font_default = 2131954015;
        public static int sh_font_default_short = 2131954016;
        public static int sh_font_equiv = 2131954017;
        public static int sh_formula_hint = 2131954018;
        public static int sh_formula_insert = 2131954019;
        public static int sh_formula_kind_column = 2131954020;
        public static int sh_formula_kind_function = 2131954021;
        public static int sh_formula_kind_name = 2131954022;
        public static int sh_formula_kind_range = 2131954023;
        public static int sh_formula_kind_sheet = 2131954024;
        public static int sh_formula_kind_table = 2131954025;
        public static int sh_freeze = 2131954026;
        public static int sh_freeze_hint = 2131954027;
        public static int sh_goto_bad = 2131954028;
        public static int sh_goto_title = 2131954029;
        public static int sh_group_align = 2131954030;
        public static int sh_group_dec = 2131954031;
        public static int sh_group_font = 2131954032;
        public static int sh_group_numfmt = 2131954033;
        public static int sh_group_rowcol = 2131954034;
        public static int sh_group_window = 2131954035;
        public static int sh_group_zoom = 2131954036;
        public static int sh_last_sheet = 2131954037;
        public static int sh_lossy_save_as = 2131954038;
        public static int sh_menu_dl_ods = 2131954039;
        public static int sh_menu_dl_pdf = 2131954040;
        public static int sh_menu_dl_xlsx = 2131954041;
        public static int sh_menu_goto = 2131954042;
        public static int sh_menu_new = 2131954043;
        public static int sh_menu_open = 2131954044;
        public static int sh_menu_save = 2131954045;
        public static int sh_menu_save_as = 2131954046;
        public static int sh_menu_save_as_dyn = 2131954047;
        public static int sh_menu_stats = 2131954048;
        public static int sh_merge = 2131954049;
        public static int sh_merge_hint = 2131954050;
        public static int sh_name_exists = 2131954051;
        public static int sh_nf_currency = 2131954052;
        public static int sh_nf_date = 2131954053;
        public static int sh_nf_general = 2131954054;
        public static int sh_nf_number = 2131954055;
        public static int sh_nf_percent = 2131954056;
        public static int sh_nf_text = 2131954057;
        public static int sh_nf_time = 2131954058;
        public static int sh_no_clip = 2131954059;
        public static int sh_no_fill = 2131954060;
        public static int sh_ok = 2131954061;
        public static int sh_open_fail = 2131954062;
        public static int sh_opening = 2131954063;
        public static int sh_password_export_unprotected = 2131954064;
        public static int sh_password_save_as = 2131954065;
        public static int sh_paste = 2131954066;
        public static int sh_paste_sys = 2131954067;
        public static int sh_pick_tab = 2131954068;
        public static int sh_rename = 2131954069;
        public static int sh_rename_title = 2131954070;
        public static int sh_replaced_count = 2131954071;
        public static int sh_rich_note = 2131954072;
        public static int sh_row_del = 2131954073;
        public static int sh_row_ins = 2131954074;
        public static int sh_save_fail = 2131954075;
        public static int sh_saved = 2131954076;
        public static int sh_sel_too_big = 2131954077;
        public static int sh_sheet_protected = 2131954078;
        public static int sh_sort_az = 2131954079;
        public static int sh_sort_hint = 2131954080;
        public static int sh_sort_za = 2131954081;
        public static int sh_stats_empty = 2131954082;
        public static int sh_tab_cells = 2131954083;
        public static int sh_tab_home = 2131954084;
        public static int sh_tab_num = 2131954085;
        public static int sh_tab_view = 2131954086;
        public static int sh_text_color = 2131954087;
        public static int sh_unfreeze_done = 2131954088;
        public static int sh_unmerge = 2131954089;
        public static int sh_wrap = 2131954090;
        public static int sh_zoom_100 = 2131954091;
    }

    public static final class id {
        private id() {}

        public static int sh_fbar = 2131363955;
        public static int sh_find_bar = 2131363956;
        public static int sh_formula_suggestions = 2131363957;
        public static int sh_grid = 2131363958;
        public static int sh_grid_container = 2131363959;
        public static int sh_missing_font_banner = 2131363960;
        public static int sh_quickbar = 2131363961;
        public static int sh_quickbar_hair = 2131363962;
        public static int sh_ribbon = 2131363963;
        public static int sh_smart_hint = 2131363964;
        public static int sh_stats = 2131363965;
        public static int sh_tabs = 2131363966;
        public static int sh_toasts = 2131363967;
        public static int sh_topbar = 2131363968;
        public static int sh_topbar_hairline = 2131363969;
        public static int sheets_banner_ad = 2131363973;
    }
}
