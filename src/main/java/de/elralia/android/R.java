package de.elralia.android;

public final class R {
  public static final class drawable {
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08002f;

    public static final int abc_action_bar_item_background_material = 0x7f080030;

    public static final int abc_btn_borderless_material = 0x7f080031;

    public static final int abc_btn_check_material = 0x7f080032;

    public static final int abc_btn_check_material_anim = 0x7f080033;

    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080034;

    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080035;

    public static final int abc_btn_colored_material = 0x7f080036;

    public static final int abc_btn_default_mtrl_shape = 0x7f080037;

    public static final int abc_btn_radio_material = 0x7f080038;

    public static final int abc_btn_radio_material_anim = 0x7f080039;

    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08003a;

    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08003b;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08003c;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08003d;

    public static final int abc_cab_background_internal_bg = 0x7f08003e;

    public static final int abc_cab_background_top_material = 0x7f08003f;

    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080040;

    public static final int abc_control_background_material = 0x7f080041;

    public static final int abc_dialog_material_background = 0x7f080042;

    public static final int abc_edit_text_material = 0x7f080043;

    public static final int abc_ic_ab_back_material = 0x7f080044;

    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080045;

    public static final int abc_ic_clear_material = 0x7f080046;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080047;

    public static final int abc_ic_go_search_api_material = 0x7f080048;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080049;

    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08004a;

    public static final int abc_ic_menu_overflow_material = 0x7f08004b;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08004c;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08004d;

    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08004e;

    public static final int abc_ic_search_api_material = 0x7f08004f;

    public static final int abc_ic_voice_search_api_material = 0x7f080050;

    public static final int abc_item_background_holo_dark = 0x7f080051;

    public static final int abc_item_background_holo_light = 0x7f080052;

    public static final int abc_list_divider_material = 0x7f080053;

    public static final int abc_list_divider_mtrl_alpha = 0x7f080054;

    public static final int abc_list_focused_holo = 0x7f080055;

    public static final int abc_list_longpressed_holo = 0x7f080056;

    public static final int abc_list_pressed_holo_dark = 0x7f080057;

    public static final int abc_list_pressed_holo_light = 0x7f080058;

    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080059;

    public static final int abc_list_selector_background_transition_holo_light = 0x7f08005a;

    public static final int abc_list_selector_disabled_holo_dark = 0x7f08005b;

    public static final int abc_list_selector_disabled_holo_light = 0x7f08005c;

    public static final int abc_list_selector_holo_dark = 0x7f08005d;

    public static final int abc_list_selector_holo_light = 0x7f08005e;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08005f;

    public static final int abc_popup_background_mtrl_mult = 0x7f080060;

    public static final int abc_ratingbar_indicator_material = 0x7f080061;

    public static final int abc_ratingbar_material = 0x7f080062;

    public static final int abc_ratingbar_small_material = 0x7f080063;

    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080064;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080065;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080066;

    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080067;

    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080068;

    public static final int abc_seekbar_thumb_material = 0x7f080069;

    public static final int abc_seekbar_tick_mark_material = 0x7f08006a;

    public static final int abc_seekbar_track_material = 0x7f08006b;

    public static final int abc_spinner_mtrl_am_alpha = 0x7f08006c;

    public static final int abc_spinner_textfield_background_material = 0x7f08006d;

    public static final int abc_star_black_48dp = 0x7f08006e;

    public static final int abc_star_half_black_48dp = 0x7f08006f;

    public static final int abc_switch_thumb_material = 0x7f080070;

    public static final int abc_switch_track_mtrl_alpha = 0x7f080071;

    public static final int abc_tab_indicator_material = 0x7f080072;

    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080073;

    public static final int abc_text_cursor_material = 0x7f080074;

    public static final int abc_text_select_handle_left_mtrl = 0x7f080075;

    public static final int abc_text_select_handle_middle_mtrl = 0x7f080076;

    public static final int abc_text_select_handle_right_mtrl = 0x7f080077;

    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080078;

    public static final int abc_textfield_default_mtrl_alpha = 0x7f080079;

    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08007a;

    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08007b;

    public static final int abc_textfield_search_material = 0x7f08007c;

    public static final int abc_vector_test = 0x7f08007d;

    public static final int avatar_background = 0x7f08007e;

    public static final int avatar_selected = 0x7f08007f;

    public static final int avatar_selected_badge = 0x7f080080;

    public static final int avatar_selected_border = 0x7f080081;

    public static final int avd_hide_password = 0x7f080082;

    public static final int avd_show_password = 0x7f080083;

    public static final int barcode_scanner_overlay = 0x7f080084;

    public static final int bg_chip_scroll_indicator = 0x7f080085;

    public static final int bg_dialog_box_border = 0x7f080086;

    public static final int bg_filter_option_delegate = 0x7f080087;

    public static final int bg_orange = 0x7f080088;

    public static final int bg_orange_pressed = 0x7f080089;

    public static final int bg_primary_rounded = 0x7f08008a;

    public static final int bg_primary_rounded_only_top = 0x7f08008b;

    public static final int bg_sticker = 0x7f08008c;

    public static final int bg_tariff_rounded_only_bottom = 0x7f08008d;

    public static final int bg_textbanner = 0x7f08008e;

    public static final int bg_transparent_black_border = 0x7f08008f;

    public static final int bg_transparent_black_border_disabled = 0x7f080090;

    public static final int bg_transparent_black_border_pressed = 0x7f080091;

    public static final int bg_transparent_grey = 0x7f080092;

    public static final int bg_transparent_grey_border = 0x7f080093;

    public static final int bg_transparent_grey_border_thin = 0x7f080094;

    public static final int bg_transparent_orange_border = 0x7f080095;

    public static final int bg_transparent_orange_border_pressed = 0x7f080096;

    public static final int browser_back = 0x7f080097;

    public static final int browser_forward = 0x7f080098;

    public static final int btn_checkbox_checked_mtrl = 0x7f080099;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08009a;

    public static final int btn_checkbox_unchecked_mtrl = 0x7f08009b;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08009c;

    public static final int btn_radio_off_mtrl = 0x7f08009d;

    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08009e;

    public static final int btn_radio_on_mtrl = 0x7f08009f;

    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800a0;

    public static final int button_background = 0x7f0800a1;

    public static final int button_background_inverted = 0x7f0800a2;

    public static final int button_background_inverted_dashboard = 0x7f0800a3;

    public static final int button_gradient = 0x7f0800a4;

    public static final int button_rect_normal = 0x7f0800a5;

    public static final int button_text_color = 0x7f0800a6;

    public static final int button_text_color_inverted = 0x7f0800a7;

    public static final int button_text_color_inverted_dashboard = 0x7f0800a8;

    public static final int button_text_color_light = 0x7f0800a9;

    public static final int check = 0x7f0800aa;

    public static final int common_full_open_on_phone = 0x7f0800ab;

    public static final int common_google_signin_btn_icon_dark = 0x7f0800ac;

    public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800ad;

    public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800ae;

    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0800af;

    public static final int common_google_signin_btn_icon_disabled = 0x7f0800b0;

    public static final int common_google_signin_btn_icon_light = 0x7f0800b1;

    public static final int common_google_signin_btn_icon_light_focused = 0x7f0800b2;

    public static final int common_google_signin_btn_icon_light_normal = 0x7f0800b3;

    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800b4;

    public static final int common_google_signin_btn_text_dark = 0x7f0800b5;

    public static final int common_google_signin_btn_text_dark_focused = 0x7f0800b6;

    public static final int common_google_signin_btn_text_dark_normal = 0x7f0800b7;

    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800b8;

    public static final int common_google_signin_btn_text_disabled = 0x7f0800b9;

    public static final int common_google_signin_btn_text_light = 0x7f0800ba;

    public static final int common_google_signin_btn_text_light_focused = 0x7f0800bb;

    public static final int common_google_signin_btn_text_light_normal = 0x7f0800bc;

    public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800bd;

    public static final int compat_splash_screen = 0x7f0800be;

    public static final int compat_splash_screen_no_icon_background = 0x7f0800bf;

    public static final int crumb = 0x7f0800c0;

    public static final int dashboard_button_with_subline_divider = 0x7f0800c1;

    public static final int design_fab_background = 0x7f0800c2;

    public static final int design_ic_visibility = 0x7f0800c3;

    public static final int design_ic_visibility_off = 0x7f0800c4;

    public static final int design_password_eye = 0x7f0800c5;

    public static final int design_snackbar_background = 0x7f0800c6;

    public static final int dotted = 0x7f0800c7;

    public static final int dropdown_background = 0x7f0800c8;

    public static final int fingerprint_dialog_error = 0x7f0800c9;

    public static final int fingerprint_dialog_fp_icon = 0x7f0800ca;

    public static final int googleg_disabled_color_18 = 0x7f0800cb;

    public static final int googleg_standard_color_18 = 0x7f0800cc;

    public static final int gradient_background = 0x7f0800cd;

    public static final int gradient_background_gold = 0x7f0800ce;

    public static final int gradient_background_grey = 0x7f0800cf;

    public static final int gradient_background_neutral_oval = 0x7f0800d0;

    public static final int gradient_background_primary = 0x7f0800d1;

    public static final int gradient_background_primary_round_border = 0x7f0800d2;

    public static final int gradient_background_secondary = 0x7f0800d3;

    public static final int gradient_background_secondary_round_border = 0x7f0800d4;

    public static final int gradient_background_silver = 0x7f0800d5;

    public static final int gradient_background_tertiary = 0x7f0800d6;

    public static final int gradient_background_tertiary_oval = 0x7f0800d7;

    public static final int gradient_background_tertiary_rounded_top = 0x7f0800d8;

    public static final int ic_100tb = 0x7f0800d9;

    public static final int ic_account_24dp = 0x7f0800da;

    public static final int ic_account_default_24dp = 0x7f0800db;

    public static final int ic_actionbar_inbox = 0x7f0800dc;

    public static final int ic_arrow_back_black_24 = 0x7f0800dd;

    public static final int ic_back = 0x7f0800de;

    public static final int ic_call_answer = 0x7f0800df;

    public static final int ic_call_answer_low = 0x7f0800e0;

    public static final int ic_call_answer_video = 0x7f0800e1;

    public static final int ic_call_answer_video_low = 0x7f0800e2;

    public static final int ic_call_decline = 0x7f0800e3;

    public static final int ic_call_decline_low = 0x7f0800e4;

    public static final int ic_check_error = 0x7f0800e5;

    public static final int ic_check_no = 0x7f0800e6;

    public static final int ic_check_off = 0x7f0800e7;

    public static final int ic_check_on = 0x7f0800e8;

    public static final int ic_check_yes = 0x7f0800e9;

    public static final int ic_chevron_bottom = 0x7f0800ea;

    public static final int ic_chevron_down = 0x7f0800eb;

    public static final int ic_chevron_down_tariff = 0x7f0800ec;

    public static final int ic_chevron_right = 0x7f0800ed;

    public static final int ic_chevron_right_24dp = 0x7f0800ee;

    public static final int ic_chevron_right_active = 0x7f0800ef;

    public static final int ic_chevron_right_kwk_banner = 0x7f0800f0;

    public static final int ic_chevron_right_tariff = 0x7f0800f1;

    public static final int ic_clear_black_24 = 0x7f0800f2;

    public static final int ic_clock_black_24dp = 0x7f0800f3;

    public static final int ic_close = 0x7f0800f4;

    public static final int ic_close_shadow = 0x7f0800f5;

    public static final int ic_close_shadow_black = 0x7f0800f6;

    public static final int ic_dialog_info = 0x7f0800f7;

    public static final int ic_dot_selected = 0x7f0800f8;

    public static final int ic_dot_unselected = 0x7f0800f9;

    public static final int ic_edit = 0x7f0800fa;

    public static final int ic_hide_text = 0x7f0800fb;

    public static final int ic_hotline = 0x7f0800fc;

    public static final int ic_icon_elralia = 0x7f0800fd;

    public static final int ic_info = 0x7f0800fe;

    public static final int ic_keyboard_black_24dp = 0x7f0800ff;

    public static final int ic_kwk_active = 0x7f080100;

    public static final int ic_kwk_banner = 0x7f080101;

    public static final int ic_kwk_free = 0x7f080102;

    public static final int ic_kwk_installed = 0x7f080103;

    public static final int ic_kwk_link_share = 0x7f080104;

    public static final int ic_kwk_pending = 0x7f080105;

    public static final int ic_launcher_background = 0x7f080106;

    public static final int ic_launcher_foreground = 0x7f080107;

    public static final int ic_launcher_monochrome = 0x7f080108;

    public static final int ic_m3_chip_check = 0x7f080109;

    public static final int ic_m3_chip_checked_circle = 0x7f08010a;

    public static final int ic_m3_chip_close = 0x7f08010b;

    public static final int ic_mail_24dp = 0x7f08010c;

    public static final int ic_mail_default_24dp = 0x7f08010d;

    public static final int ic_menu_account_active = 0x7f08010e;

    public static final int ic_menu_kwk_active = 0x7f08010f;

    public static final int ic_menu_kwk_default = 0x7f080110;

    public static final int ic_menu_mail_active = 0x7f080111;

    public static final int ic_menu_service_active = 0x7f080112;

    public static final int ic_menu_status_active = 0x7f080113;

    public static final int ic_menu_tariff_active = 0x7f080114;

    public static final int ic_mtrl_checked_circle = 0x7f080115;

    public static final int ic_mtrl_chip_checked_black = 0x7f080116;

    public static final int ic_mtrl_chip_checked_circle = 0x7f080117;

    public static final int ic_mtrl_chip_close_circle = 0x7f080118;

    public static final int ic_notification = 0x7f080119;

    public static final int ic_elralia_icon_vvl_nosmartphone = 0x7f08011a;

    public static final int ic_elralia_icon_vvl_smartphone = 0x7f08011b;

    public static final int ic_qr_code = 0x7f08011c;

    public static final int ic_radio_off = 0x7f08011d;

    public static final int ic_radio_on = 0x7f08011e;

    public static final int ic_scratch = 0x7f08011f;

    public static final int ic_scratch_fail = 0x7f080120;

    public static final int ic_scratch_pattern = 0x7f080121;

    public static final int ic_scratch_success = 0x7f080122;

    public static final int ic_search_black_24 = 0x7f080123;

    public static final int ic_service_24dp = 0x7f080124;

    public static final int ic_service_default_24dp = 0x7f080125;

    public static final int ic_show_text = 0x7f080126;

    public static final int ic_sim_data_renew = 0x7f080127;

    public static final int ic_sim_rep_arrow_down = 0x7f080128;

    public static final int ic_sim_rep_classic = 0x7f080129;

    public static final int ic_sim_rep_device_check_arrow_down = 0x7f08012a;

    public static final int ic_sim_rep_esim = 0x7f08012b;

    public static final int ic_sim_rep_login = 0x7f08012c;

    public static final int ic_sim_rep_ready = 0x7f08012d;

    public static final int ic_sim_rep_shopping_cart = 0x7f08012e;

    public static final int ic_spacer = 0x7f08012f;

    public static final int ic_splash_logo_text_foreground = 0x7f080130;

    public static final int ic_status_24dp = 0x7f080131;

    public static final int ic_status_default_24dp = 0x7f080132;

    public static final int ic_tariff_24dp = 0x7f080133;

    public static final int ic_tariff_default_24dp = 0x7f080134;

    public static final int ic_tariff_down = 0x7f080135;

    public static final int ic_tariff_info = 0x7f080136;

    public static final int ic_tariff_pause = 0x7f080137;

    public static final int ic_tariff_up = 0x7f080138;

    public static final int ic_warning_red = 0x7f080139;

    public static final int icon_background = 0x7f08013a;

    public static final int icon_plus = 0x7f08013b;

    public static final int inbox_badge_circle = 0x7f08013c;

    public static final int individual_cycle_background = 0x7f08013d;

    public static final int individual_cycle_progressbar_drawable = 0x7f08013e;

    public static final int individual_cycle_progressbar_drawable_red = 0x7f08013f;

    public static final int info_box_background = 0x7f080140;

    public static final int input_field = 0x7f080141;

    public static final int launch_screen = 0x7f080142;

    public static final int login_dotted_line_vertical = 0x7f080143;

    public static final int logo = 0x7f080144;

    public static final int logo_splash = 0x7f080145;

    public static final int m3_avd_hide_password = 0x7f080146;

    public static final int m3_avd_show_password = 0x7f080147;

    public static final int m3_bottom_sheet_drag_handle = 0x7f080148;

    public static final int m3_password_eye = 0x7f080149;

    public static final int m3_popupmenu_background_overlay = 0x7f08014a;

    public static final int m3_radiobutton_ripple = 0x7f08014b;

    public static final int m3_selection_control_ripple = 0x7f08014c;

    public static final int m3_tabs_background = 0x7f08014d;

    public static final int m3_tabs_line_indicator = 0x7f08014e;

    public static final int m3_tabs_rounded_line_indicator = 0x7f08014f;

    public static final int m3_tabs_transparent_background = 0x7f080150;

    public static final int material_cursor_drawable = 0x7f080151;

    public static final int material_ic_calendar_black_24dp = 0x7f080152;

    public static final int material_ic_clear_black_24dp = 0x7f080153;

    public static final int material_ic_edit_black_24dp = 0x7f080154;

    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080155;

    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080156;

    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080157;

    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f080158;

    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080159;

    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f08015a;

    public static final int mtrl_bottomsheet_drag_handle = 0x7f08015b;

    public static final int mtrl_checkbox_button = 0x7f08015c;

    public static final int mtrl_checkbox_button_checked_unchecked = 0x7f08015d;

    public static final int mtrl_checkbox_button_icon = 0x7f08015e;

    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f08015f;

    public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f080160;

    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f080161;

    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f080162;

    public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f080163;

    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f080164;

    public static final int mtrl_checkbox_button_unchecked_checked = 0x7f080165;

    public static final int mtrl_dialog_background = 0x7f080166;

    public static final int mtrl_dropdown_arrow = 0x7f080167;

    public static final int mtrl_ic_arrow_drop_down = 0x7f080168;

    public static final int mtrl_ic_arrow_drop_up = 0x7f080169;

    public static final int mtrl_ic_cancel = 0x7f08016a;

    public static final int mtrl_ic_check_mark = 0x7f08016b;

    public static final int mtrl_ic_checkbox_checked = 0x7f08016c;

    public static final int mtrl_ic_checkbox_unchecked = 0x7f08016d;

    public static final int mtrl_ic_error = 0x7f08016e;

    public static final int mtrl_ic_indeterminate = 0x7f08016f;

    public static final int mtrl_navigation_bar_item_background = 0x7f080170;

    public static final int mtrl_popupmenu_background = 0x7f080171;

    public static final int mtrl_popupmenu_background_overlay = 0x7f080172;

    public static final int mtrl_switch_thumb = 0x7f080173;

    public static final int mtrl_switch_thumb_checked = 0x7f080174;

    public static final int mtrl_switch_thumb_checked_pressed = 0x7f080175;

    public static final int mtrl_switch_thumb_checked_unchecked = 0x7f080176;

    public static final int mtrl_switch_thumb_pressed = 0x7f080177;

    public static final int mtrl_switch_thumb_pressed_checked = 0x7f080178;

    public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f080179;

    public static final int mtrl_switch_thumb_unchecked = 0x7f08017a;

    public static final int mtrl_switch_thumb_unchecked_checked = 0x7f08017b;

    public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f08017c;

    public static final int mtrl_switch_track = 0x7f08017d;

    public static final int mtrl_switch_track_decoration = 0x7f08017e;

    public static final int mtrl_tabs_default_indicator = 0x7f08017f;

    public static final int navigation_empty_icon = 0x7f080180;

    public static final int notification_action_background = 0x7f080181;

    public static final int notification_bg = 0x7f080182;

    public static final int notification_bg_low = 0x7f080183;

    public static final int notification_bg_low_normal = 0x7f080184;

    public static final int notification_bg_low_pressed = 0x7f080185;

    public static final int notification_bg_normal = 0x7f080186;

    public static final int notification_bg_normal_pressed = 0x7f080187;

    public static final int notification_icon_background = 0x7f080188;

    public static final int notification_oversize_large_icon_bg = 0x7f080189;

    public static final int notification_template_icon_bg = 0x7f08018a;

    public static final int notification_template_icon_low_bg = 0x7f08018b;

    public static final int notification_tile_bg = 0x7f08018c;

    public static final int notify_panel_notification_icon_bg = 0x7f08018d;

    public static final int price_line = 0x7f08018e;

    public static final int profile_avatar_background = 0x7f08018f;

    public static final int profile_default = 0x7f080190;

    public static final int promo_background = 0x7f080191;

    public static final int promo_background_rounded = 0x7f080192;

    public static final int promo_badge_background = 0x7f080193;

    public static final int promo_badge_background_white = 0x7f080194;

    public static final int radiobutton = 0x7f080195;

    public static final int recycler_line_divider = 0x7f080196;

    public static final int round_circle_background = 0x7f080197;

    public static final int round_circle_black_background = 0x7f080198;

    public static final int scratchcard_win_border = 0x7f080199;

    public static final int screen_background_alternative = 0x7f08019a;

    public static final int screen_background_tariff = 0x7f08019b;

    public static final int selector_tile = 0x7f08019c;

    public static final int selector_tile_dark = 0x7f08019d;

    public static final int selector_tile_dark_grey = 0x7f08019e;

    public static final int selector_tile_grey = 0x7f08019f;

    public static final int snackbar_background = 0x7f0801a0;

    public static final int splash_screen_elralia_logo = 0x7f0801a1;

    public static final int tab_dot_indicator_default = 0x7f0801a2;

    public static final int tab_dot_indicator_selected = 0x7f0801a3;

    public static final int tab_dot_selector = 0x7f0801a4;

    public static final int tab_underline = 0x7f0801a5;

    public static final int test_level_drawable = 0x7f0801a6;

    public static final int text_input_cursor = 0x7f0801a7;

    public static final int tooltip_frame_dark = 0x7f0801a8;

    public static final int tooltip_frame_light = 0x7f0801a9;

    public static final int transparent = 0x7f0801aa;

    public static final int vvl_device_filter_background_light = 0x7f0801ab;

    public static final int vvl_device_filter_background_orange = 0x7f0801ac;
  }


  public static final class font {
    public static final int _08v0yyjesel0 = 0x7f090000;

    public static final int _fwozr85r7i1t = 0x7f090001;

    public static final int _pdebdhvwq6u2 = 0x7f090002;

    public static final int _urdmw2zcrusa = 0x7f090003;
  }

}
