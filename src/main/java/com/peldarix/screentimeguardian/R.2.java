package com.peldarix.screentimeguardian;

public final class R {
  private R() {}

  public static final class color {
    public static int accent = 2131034137;

    public static int accent_light = 2131034138;

    public static int brand = 2131034147;

    public static int brand_dark = 2131034148;

    public static int brand_light = 2131034149;

    public static int error = 2131034217;

    public static int ic_launcher_background = 2131034224;

    public static int success = 2131034892;

    public static int warning = 2131034903;

    private color() {}
  }

  public static final class drawable {
    public static int brand_icon = 2131165305;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;

    private mipmap() {}
  }

  public static final class raw {
    public static int child_locked = 2131689472;

    public static int child_unlock_success = 2131689473;

    public static int shenqing = 2131689477;

    public static int shoudaoshenqing = 2131689478;

    private raw() {}
  }

  public static final class string {
    public static int about_contact_section_desc = 2131755035;

    public static int about_contact_section_title = 2131755036;

    public static int about_field_address = 2131755037;

    public static int about_field_email = 2131755038;

    public static int about_field_icp = 2131755039;

    public static int about_field_operator = 2131755040;

    public static int about_field_phone = 2131755041;

    public static int about_field_soft_reg = 2131755042;

    public static int about_field_wechat = 2131755043;

    public static int about_intro = 2131755044;

    public static int about_legal_section_desc = 2131755045;

    public static int about_legal_section_title = 2131755046;

    public static int about_us = 2131755047;

    public static int about_version_format = 2131755048;

    public static int accessibility_service_description = 2131755049;

    public static int adjust_rules = 2131755050;

    public static int agree_and_continue = 2131755051;

    public static int app_details_failed_hint = 2131755053;

    public static int app_details_fallback_hint = 2131755054;

    public static int app_name = 2131755055;

    public static int approve = 2131755057;

    public static int back = 2131755058;

    public static int backend_url_hint = 2131755059;

    public static int backend_url_invalid = 2131755060;

    public static int backend_url_label = 2131755061;

    public static int backend_url_reset_done = 2131755062;

    public static int backend_url_saved = 2131755063;

    public static int blocked_end_time = 2131755064;

    public static int blocked_period = 2131755065;

    public static int blocked_period_from_to = 2131755066;

    public static int blocked_start_time = 2131755067;

    public static int child_display_name_failed = 2131755088;

    public static int child_display_name_label = 2131755089;

    public static int child_display_name_saved = 2131755090;

    public static int child_not_joined = 2131755091;

    public static int child_required_confirm_all = 2131755092;

    public static int child_required_confirm_all_desc = 2131755093;

    public static int child_required_open = 2131755094;

    public static int child_required_open_switch = 2131755095;

    public static int child_required_popup = 2131755096;

    public static int child_required_steps_title = 2131755097;

    public static int child_rules_by_parent = 2131755098;

    public static int child_today_screen_usage_footnote = 2131755099;

    public static int child_today_screen_usage_no_sample = 2131755100;

    public static int child_today_screen_usage_title = 2131755101;

    public static int child_today_screen_usage_value_minutes = 2131755102;

    public static int child_verify_steps = 2131755103;

    public static int child_verify_title = 2131755104;

    public static int clear_family = 2131755105;

    public static int confirm = 2131755128;

    public static int continuous_usage = 2131755129;

    public static int controlled_apps = 2131755130;

    public static int create_family = 2131755131;

    public static int current_eye_rest_config = 2131755132;

    public static int current_policy = 2131755133;

    public static int currently_blocked = 2131755134;

    public static int daily_limit = 2131755135;

    public static int daily_limit_minutes = 2131755136;

    public static int delete = 2131755170;

    public static int device_admin_explanation = 2131755171;

    public static int device_health_title = 2131755172;

    public static int device_name_hint = 2131755173;

    public static int device_name_label = 2131755174;

    public static int device_owner_active = 2131755175;

    public static int device_owner_apk_url = 2131755176;

    public static int device_owner_body = 2131755177;

    public static int device_owner_title = 2131755178;

    public static int device_owner_url_missing = 2131755179;

    public static int diagnostics_ok = 2131755180;

    public static int diagnostics_title = 2131755181;

    public static int enter_parent_password = 2131755184;

    public static int enter_password = 2131755185;

    public static int exit_family = 2131755188;

    public static int exit_family_confirm = 2131755189;

    public static int exit_family_password_hint = 2131755190;

    public static int extend_minutes_confirm = 2131755193;

    public static int eye_rest_desc = 2131755194;

    public static int eye_rest_ended_notification_content = 2131755195;

    public static int eye_rest_ended_notification_title = 2131755196;

    public static int eye_rest_interval_label = 2131755197;

    public static int eye_rest_notification_content = 2131755198;

    public static int eye_rest_notification_title = 2131755199;

    public static int eye_rest_protection = 2131755200;

    public static int eye_rest_reminder_toast = 2131755201;

    public static int eye_rest_rest_label = 2131755202;

    public static int family_children_devices = 2131755205;

    public static int family_code = 2131755206;

    public static int family_code_hint = 2131755207;

    public static int family_code_label = 2131755208;

    public static int family_code_not_found = 2131755209;

    public static int fcm_push_test = 2131755211;

    public static int fcm_push_test_desc = 2131755212;

    public static int feedback = 2131755213;

    public static int feedback_contact_label = 2131755214;

    public static int feedback_content_label = 2131755215;

    public static int feedback_content_required = 2131755216;

    public static int feedback_hint = 2131755217;

    public static int feedback_submit = 2131755218;

    public static int feedback_submit_failed = 2131755219;

    public static int feedback_success = 2131755220;

    public static int first_time_hint_desc = 2131755221;

    public static int first_time_hint_title = 2131755222;

    public static int go_grant_notification_access = 2131755223;

    public static int grant_usage_permission = 2131755224;

    public static int health_not_reported = 2131755225;

    public static int health_row_admin = 2131755226;

    public static int health_row_notifications = 2131755227;

    public static int health_row_overlay = 2131755228;

    public static int health_row_usage = 2131755229;

    public static int health_status_no = 2131755230;

    public static int health_status_ok = 2131755231;

    public static int help = 2131755232;

    public static int help_child_content = 2131755233;

    public static int help_child_title = 2131755234;

    public static int help_parent_content = 2131755235;

    public static int help_parent_title = 2131755236;

    public static int hour_format = 2131755238;

    public static int identity_settings = 2131755240;

    public static int instant_lock = 2131755243;

    public static int instant_lock_now = 2131755244;

    public static int instant_unlock = 2131755245;

    public static int instant_unlock_today = 2131755246;

    public static int invert_selection = 2131755247;

    public static int invite_code_label = 2131755248;

    public static int invite_code_section = 2131755249;

    public static int invite_copied = 2131755250;

    public static int invite_copy = 2131755251;

    public static int invite_invited_count = 2131755252;

    public static int invite_loading = 2131755253;

    public static int invite_rewards_hint_no_family = 2131755254;

    public static int invite_rewards_title = 2131755255;

    public static int invite_rules_line1 = 2131755256;

    public static int invite_rules_line2 = 2131755257;

    public static int invite_rules_line3 = 2131755258;

    public static int invite_rules_section = 2131755259;

    public static int invite_stats_section = 2131755260;

    public static int invite_total_reward = 2131755261;

    public static int invite_total_reward_format = 2131755262;

    public static int invite_valid_count = 2131755263;

    public static int join_family = 2131755265;

    public static int join_family_screen_hint = 2131755266;

    public static int loading_policy = 2131755267;

    public static int local_current_rules = 2131755268;

    public static int lock = 2131755269;

    public static int lock_back_home = 2131755270;

    public static int lock_child_device = 2131755271;

    public static int lock_failed = 2131755272;

    public static int lock_reason_eye_rest = 2131755273;

    public static int lock_reason_remote_only = 2131755274;

    public static int lock_reason_settings_blocked = 2131755275;

    public static int lock_reason_time_limit = 2131755276;

    public static int lock_success = 2131755277;

    public static int minutes_format = 2131755317;

    public static int more = 2131755318;

    public static int network_unreachable = 2131755382;

    public static int next_day = 2131755383;

    public static int no_child_devices = 2131755384;

    public static int no_policy_yet = 2131755385;

    public static int oem_steps_huawei = 2131755387;

    public static int oem_steps_oppo = 2131755388;

    public static int oem_steps_other = 2131755389;

    public static int oem_steps_samsung = 2131755390;

    public static int oem_steps_xiaomi = 2131755391;

    public static int parent_setup_hint_desc = 2131755394;

    public static int parent_setup_hint_title = 2131755395;

    public static int password = 2131755396;

    public static int password_incorrect = 2131755397;

    public static int password_locked_out = 2131755398;

    public static int password_not_set = 2131755399;

    public static int paywall_close = 2131755405;

    public static int paywall_feature_blocked_desc = 2131755406;

    public static int paywall_feature_blocked_period = 2131755407;

    public static int paywall_feature_daily = 2131755408;

    public static int paywall_feature_daily_desc = 2131755409;

    public static int paywall_feature_remote = 2131755410;

    public static int paywall_feature_remote_desc = 2131755411;

    public static int paywall_monthly = 2131755412;

    public static int paywall_monthly_subtitle = 2131755413;

    public static int paywall_premium_active = 2131755414;

    public static int paywall_premium_active_desc = 2131755415;

    public static int paywall_price_fallback = 2131755416;

    public static int paywall_price_yearly_fallback = 2131755417;

    public static int paywall_reference_monthly = 2131755418;

    public static int paywall_reference_yearly = 2131755419;

    public static int paywall_restore = 2131755420;

    public static int paywall_save_badge = 2131755421;

    public static int paywall_title = 2131755422;

    public static int paywall_trial_hint = 2131755423;

    public static int paywall_unlock_features = 2131755424;

    public static int paywall_yearly = 2131755425;

    public static int paywall_yearly_subtitle = 2131755426;

    public static int perm_status_accessibility = 2131755427;

    public static int perm_status_autostart = 2131755428;

    public static int perm_status_battery = 2131755429;

    public static int perm_status_device_admin = 2131755430;

    public static int perm_status_device_owner = 2131755431;

    public static int perm_status_footer_hint = 2131755432;

    public static int perm_status_notification = 2131755433;

    public static int perm_status_overlay = 2131755434;

    public static int perm_status_usage_access = 2131755435;

    public static int premium_required_for_blocked_period = 2131755436;

    public static int premium_required_hint = 2131755437;

    public static int premium_required_short = 2131755438;

    public static int prevent_uninstall_android = 2131755439;

    public static int prevent_uninstall_title = 2131755440;

    public static int privacy_policy = 2131755441;

    public static int privacy_policy_content = 2131755442;

    public static int process_unlock_requests = 2131755443;

    public static int quick_actions = 2131755444;

    public static int reason_optional = 2131755447;

    public static int refresh = 2131755448;

    public static int reject = 2131755449;

    public static int remove_device_confirm = 2131755450;

    public static int remove_device_from_family = 2131755451;

    public static int removed_from_family_toast = 2131755452;

    public static int request_sent = 2131755453;

    public static int request_unlock_from_parent = 2131755454;

    public static int requested_minutes = 2131755455;

    public static int reset_backend_url_default = 2131755456;

    public static int rest_duration = 2131755457;

    public static int restore_family = 2131755458;

    public static int role_child = 2131755459;

    public static int role_parent = 2131755460;

    public static int rule_synced_from_parent = 2131755461;

    public static int rules_and_permissions = 2131755462;

    public static int rules_settings = 2131755463;

    public static int same_day = 2131755464;

    public static int save_backend_url = 2131755465;

    public static int save_child_display_name = 2131755466;

    public static int save_policy = 2131755467;

    public static int select_all = 2131755473;

    public static int select_child_device_hint = 2131755474;

    public static int select_controlled_apps = 2131755475;

    public static int select_extend_time = 2131755476;

    public static int send_fcm_test = 2131755478;

    public static int server_settings_title = 2131755479;

    public static int settings = 2131755480;

    public static int slogan = 2131755483;

    public static int start_monitoring = 2131755485;

    public static int submit_unlock_request = 2131755487;

    public static int subscribe_premium = 2131755488;

    public static int subscribe_premium_desc = 2131755489;

    public static int sync_policy = 2131755492;

    public static int target_device = 2131755494;

    public static int terms_agreement_hint = 2131755496;

    public static int terms_and_privacy_title = 2131755497;

    public static int unlock = 2131755512;

    public static int unlock_locally_btn = 2131755513;

    public static int unlock_locally_desc = 2131755514;

    public static int unlock_rate_limited = 2131755515;

    public static int unlock_request = 2131755516;

    public static int unlock_request_failed_generic = 2131755517;

    public static int unlock_requests = 2131755518;

    public static int unlock_status_controlled_not_locked = 2131755519;

    public static int unlock_status_locked = 2131755520;

    public static int unlock_status_no_policy = 2131755521;

    public static int unlock_success = 2131755522;

    public static int update_downloading = 2131755523;

    public static int update_failed = 2131755524;

    public static int update_need_permission = 2131755525;

    public static int usage_monitoring_running = 2131755526;

    public static int usage_permission_required = 2131755527;

    public static int user_agreement = 2131755528;

    public static int user_agreement_content = 2131755529;

    public static int voice_app_locked = 2131755530;

    public static int voice_control_button = 2131755531;

    public static int voice_control_hint = 2131755532;

    public static int voice_control_title = 2131755533;

    public static int voice_error_generic = 2131755534;

    public static int voice_focus_mode_activated = 2131755535;

    public static int voice_listening = 2131755536;

    public static int voice_not_available = 2131755537;

    public static int voice_permission_required = 2131755538;

    public static int voice_start = 2131755539;

    public static int voice_success = 2131755540;

    public static int voice_text_label = 2131755541;

    public static int voice_unknown = 2131755542;

    public static int voice_unknown_app = 2131755543;

    public static int wizard_autostart_button = 2131755544;

    public static int wizard_battery_button = 2131755545;

    public static int wizard_device_admin_button = 2131755546;

    public static int wizard_done_child = 2131755547;

    public static int wizard_done_parent = 2131755548;

    public static int wizard_family_blocked_child = 2131755549;

    public static int wizard_family_blocked_parent = 2131755550;

    public static int wizard_identity_settings_title = 2131755551;

    public static int wizard_notify_button = 2131755552;

    public static int wizard_notify_granted = 2131755553;

    public static int wizard_overlay_button = 2131755554;

    public static int wizard_overlay_desc = 2131755555;

    public static int wizard_overlay_hint = 2131755556;

    public static int wizard_overlay_title = 2131755557;

    public static int wizard_password_ready = 2131755558;

    public static int wizard_perm_desc = 2131755559;

    public static int wizard_perm_next_hint = 2131755560;

    public static int wizard_perm_title = 2131755561;

    public static int wizard_role_child_warning = 2131755562;

    public static int wizard_role_desc = 2131755563;

    public static int wizard_role_parent_warning = 2131755564;

    public static int wizard_role_title = 2131755565;

    public static int wizard_step_finish = 2131755566;

    public static int wizard_step_indicator = 2131755567;

    public static int wizard_step_next = 2131755568;

    public static int wizard_step_prev = 2131755569;

    private string() {}
  }

  public static final class style {
    public static int Theme_ScreenTimeGuardian = 2131821172;

    public static int Theme_ScreenTimeGuardian_LockOverlay = 2131821173;

    private style() {}
  }

  public static final class xml {
    public static int data_extraction_rules = 2131951617;

    public static int device_admin = 2131951618;

    public static int file_paths = 2131951619;

    public static int guard_accessibility_service = 2131951620;

    public static int network_security_config = 2131951621;

    private xml() {}
  }
}
