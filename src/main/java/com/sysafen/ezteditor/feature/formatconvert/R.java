package com.sysafen.ezteditor.feature.formatconvert;

public final class R {
  private R() {
  }

  public static final class color {
    public static int formatconvert_background = 2131099895;

    public static int formatconvert_error = 2131099896;

    public static int formatconvert_error_soft = 2131099897;

    public static int formatconvert_outline = 2131099898;

    public static int formatconvert_primary = 2131099899;

    public static int formatconvert_primary_pressed = 2131099900;

    public static int formatconvert_primary_soft = 2131099901;

    public static int formatconvert_progress_track = 2131099902;

    public static int formatconvert_scrim = 2131099903;

    public static int formatconvert_step_text = 2131099904;

    public static int formatconvert_success = 2131099905;

    public static int formatconvert_success_outline = 2131099906;

    public static int formatconvert_success_soft = 2131099907;

    public static int formatconvert_surface = 2131099908;

    public static int formatconvert_surface_soft = 2131099909;

    public static int formatconvert_text = 2131099910;

    public static int formatconvert_text_secondary = 2131099911;

    public static int formatconvert_warning = 2131099912;

    public static int formatconvert_warning_outline = 2131099913;

    public static int formatconvert_warning_soft = 2131099914;

    private color() {
    }
  }

  public static final class dimen {
    public static int formatconvert_card_padding = 2131166088;

    public static int formatconvert_card_radius = 2131166089;

    public static int formatconvert_hairline = 2131166090;

    public static int formatconvert_screen_padding = 2131166091;

    public static int formatconvert_section_gap = 2131166092;

    public static int formatconvert_target_min_height = 2131166093;

    public static int formatconvert_touch_target = 2131166094;

    private dimen() {
    }
  }

  public static final class drawable {
    public static int formatconvert_bg_error_badge = 2131231308;

    public static int formatconvert_bg_format_badge = 2131231309;

    public static int formatconvert_bg_success_badge = 2131231310;

    public static int formatconvert_ic_check = 2131231311;

    public static int formatconvert_ic_close = 2131231312;

    public static int formatconvert_ic_open = 2131231313;

    public static int formatconvert_ic_save = 2131231314;

    public static int formatconvert_ic_share = 2131231315;

    private drawable() {
    }
  }

  public static final class id {
    public static int formatconvert_batch_cancel = 2131362606;

    public static int formatconvert_batch_close = 2131362607;

    public static int formatconvert_batch_complete_badge = 2131362608;

    public static int formatconvert_batch_complete_icon = 2131362609;

    public static int formatconvert_batch_complete_panel = 2131362610;

    public static int formatconvert_batch_complete_step = 2131362611;

    public static int formatconvert_batch_complete_summary = 2131362612;

    public static int formatconvert_batch_complete_title = 2131362613;

    public static int formatconvert_batch_count = 2131362614;

    public static int formatconvert_batch_done = 2131362615;

    public static int formatconvert_batch_item_format = 2131362616;

    public static int formatconvert_batch_item_name = 2131362617;

    public static int formatconvert_batch_item_open = 2131362618;

    public static int formatconvert_batch_item_progress = 2131362619;

    public static int formatconvert_batch_item_save = 2131362620;

    public static int formatconvert_batch_item_share = 2131362621;

    public static int formatconvert_batch_item_status = 2131362622;

    public static int formatconvert_batch_list = 2131362623;

    public static int formatconvert_batch_percent = 2131362624;

    public static int formatconvert_batch_progress = 2131362625;

    public static int formatconvert_batch_progress_card = 2131362626;

    public static int formatconvert_batch_retry = 2131362627;

    public static int formatconvert_batch_save_all = 2131362628;

    public static int formatconvert_batch_share_all = 2131362629;

    public static int formatconvert_batch_source_label = 2131362630;

    public static int formatconvert_batch_start = 2131362631;

    public static int formatconvert_batch_summary = 2131362632;

    public static int formatconvert_batch_target_card = 2131362633;

    public static int formatconvert_batch_target_group = 2131362634;

    public static int formatconvert_batch_target_label = 2131362635;

    public static int formatconvert_cancel = 2131362636;

    public static int formatconvert_close = 2131362637;

    public static int formatconvert_open = 2131362638;

    public static int formatconvert_primary = 2131362639;

    public static int formatconvert_progress = 2131362640;

    public static int formatconvert_progress_card = 2131362641;

    public static int formatconvert_progress_percent = 2131362642;

    public static int formatconvert_progress_title = 2131362643;

    public static int formatconvert_result_actions = 2131362644;

    public static int formatconvert_result_badge = 2131362645;

    public static int formatconvert_result_card = 2131362646;

    public static int formatconvert_result_message = 2131362647;

    public static int formatconvert_result_title = 2131362648;

    public static int formatconvert_retry = 2131362649;

    public static int formatconvert_share = 2131362650;

    public static int formatconvert_source_format = 2131362651;

    public static int formatconvert_source_name = 2131362652;

    public static int formatconvert_step_choose = 2131362653;

    public static int formatconvert_step_convert = 2131362654;

    public static int formatconvert_step_done = 2131362655;

    public static int formatconvert_target_group = 2131362656;

    public static int formatconvert_target_hint = 2131362657;

    public static int formatconvert_title = 2131362658;

    private id() {
    }
  }

  public static final class layout {
    public static int formatconvert_batch_fragment = 2131558596;

    public static int formatconvert_batch_item = 2131558597;

    public static int formatconvert_fragment = 2131558598;

    private layout() {
    }
  }

  public static final class string {
    public static int formatconvert_batch_cancel_all = 2131953127;

    public static int formatconvert_batch_cancelled = 2131953128;

    public static int formatconvert_batch_cancelled_summary = 2131953129;

    public static int formatconvert_batch_complete = 2131953130;

    public static int formatconvert_batch_complete_step = 2131953131;

    public static int formatconvert_batch_complete_summary_default = 2131953132;

    public static int formatconvert_batch_complete_title = 2131953133;

    public static int formatconvert_batch_count = 2131953134;

    public static int formatconvert_batch_done = 2131953135;

    public static int formatconvert_batch_failed = 2131953136;

    public static int formatconvert_batch_failed_step = 2131953137;

    public static int formatconvert_batch_failed_title = 2131953138;

    public static int formatconvert_batch_partial_step = 2131953139;

    public static int formatconvert_batch_partial_title = 2131953140;

    public static int formatconvert_batch_ready = 2131953141;

    public static int formatconvert_batch_result_label = 2131953142;

    public static int formatconvert_batch_retry_failed = 2131953143;

    public static int formatconvert_batch_running = 2131953144;

    public static int formatconvert_batch_save_all = 2131953145;

    public static int formatconvert_batch_save_error = 2131953146;

    public static int formatconvert_batch_saved_count = 2131953147;

    public static int formatconvert_batch_saving = 2131953148;

    public static int formatconvert_batch_share_all = 2131953149;

    public static int formatconvert_batch_share_error = 2131953150;

    public static int formatconvert_batch_start = 2131953151;

    public static int formatconvert_batch_stopped_step = 2131953152;

    public static int formatconvert_batch_stopped_title = 2131953153;

    public static int formatconvert_batch_subtitle = 2131953154;

    public static int formatconvert_batch_success = 2131953155;

    public static int formatconvert_batch_target_label = 2131953156;

    public static int formatconvert_batch_title = 2131953157;

    public static int formatconvert_batch_waiting = 2131953158;

    public static int formatconvert_cancel = 2131953159;

    public static int formatconvert_cancelled_message = 2131953160;

    public static int formatconvert_cancelled_title = 2131953161;

    public static int formatconvert_close = 2131953162;

    public static int formatconvert_desc_csv = 2131953163;

    public static int formatconvert_desc_docx = 2131953164;

    public static int formatconvert_desc_hwpx = 2131953165;

    public static int formatconvert_desc_odp = 2131953166;

    public static int formatconvert_desc_ods = 2131953167;

    public static int formatconvert_desc_odt = 2131953168;

    public static int formatconvert_desc_pdf = 2131953169;

    public static int formatconvert_desc_pptx = 2131953170;

    public static int formatconvert_desc_xlsx = 2131953171;

    public static int formatconvert_error_title = 2131953172;

    public static int formatconvert_file = 2131953173;

    public static int formatconvert_host_missing = 2131953174;

    public static int formatconvert_more = 2131953175;

    public static int formatconvert_open = 2131953176;

    public static int formatconvert_open_result = 2131953177;

    public static int formatconvert_open_result_named = 2131953178;

    public static int formatconvert_output_label = 2131953179;

    public static int formatconvert_percent = 2131953180;

    public static int formatconvert_progress_note = 2131953181;

    public static int formatconvert_retry = 2131953182;

    public static int formatconvert_save_result = 2131953183;

    public static int formatconvert_save_result_named = 2131953184;

    public static int formatconvert_share = 2131953185;

    public static int formatconvert_share_result = 2131953186;

    public static int formatconvert_share_result_named = 2131953187;

    public static int formatconvert_source_label = 2131953188;

    public static int formatconvert_source_safe = 2131953189;

    public static int formatconvert_stage_converting = 2131953190;

    public static int formatconvert_stage_preparing = 2131953191;

    public static int formatconvert_stage_queued = 2131953192;

    public static int formatconvert_stage_staging = 2131953193;

    public static int formatconvert_stage_writing = 2131953194;

    public static int formatconvert_start = 2131953195;

    public static int formatconvert_start_target = 2131953196;

    public static int formatconvert_step_choose = 2131953197;

    public static int formatconvert_step_convert = 2131953198;

    public static int formatconvert_step_done = 2131953199;

    public static int formatconvert_subtitle = 2131953200;

    public static int formatconvert_success_badge = 2131953201;

    public static int formatconvert_success_title = 2131953202;

    public static int formatconvert_target_hint = 2131953203;

    public static int formatconvert_target_hint_selected = 2131953204;

    public static int formatconvert_title = 2131953205;

    private string() {
    }
  }
}
