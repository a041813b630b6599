/*
 * Holds a fixed table of named int constants, one per drawable name, and nothing else: there are
 * no methods, no mutable state and no required call order. Every member is a public static final
 * int set by a literal, so each one is a compile-time constant. Across every field shown, the
 * numeric value rises as the names sort in plain character order. For example,
 * abc_ab_share_pack_mtrl_alpha sorts first at 2131230767 and tooltip_frame_light sorts last at
 * 2131231145.
 */
package com.google.android.material;

/**
 * The class is declared final and has no explicit constructor. The compiler supplies a public
 * no-argument one, but an instance would add nothing, since every member is static.
 */
public final class R$drawable {
  /**
   * Each field is a constant variable under Java rules, so any class compiled against this one
   * copies the literal into its own bytecode. Changing a number here has no effect on those
   * callers until they are rebuilt, so every referencing class must be recompiled with it.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230767;
  /**
   * These fields are constant expressions, so they may serve as switch case labels. Because the
   * values strictly increase down the class, no two fields share a value, and they cannot collide
   * as labels.
   */
  public static final int abc_action_bar_item_background_material = 2131230768;
  public static final int abc_btn_borderless_material = 2131230769;
  public static final int abc_btn_check_material = 2131230770;
  /**
   * A name that is a prefix of another sorts first. That is why abc_btn_check_material is
   * 2131230770 and its _anim variant directly follows at 2131230771.
   */
  public static final int abc_btn_check_material_anim = 2131230771;
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230772;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230773;
  public static final int abc_btn_colored_material = 2131230774;
  public static final int abc_btn_default_mtrl_shape = 2131230775;
  public static final int abc_btn_radio_material = 2131230776;
  public static final int abc_btn_radio_material_anim = 2131230777;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230778;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230779;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230780;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230781;
  public static final int abc_cab_background_internal_bg = 2131230782;
  public static final int abc_cab_background_top_material = 2131230783;
  public static final int abc_cab_background_top_mtrl_alpha = 2131230784;
  public static final int abc_control_background_material = 2131230785;
  public static final int abc_dialog_material_background = 2131230786;
  public static final int abc_edit_text_material = 2131230787;
  public static final int abc_ic_ab_back_material = 2131230788;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230789;
  public static final int abc_ic_clear_material = 2131230790;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230791;
  public static final int abc_ic_go_search_api_material = 2131230792;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230793;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230794;
  public static final int abc_ic_menu_overflow_material = 2131230795;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230796;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230797;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230798;
  public static final int abc_ic_search_api_material = 2131230799;
  public static final int abc_ic_voice_search_api_material = 2131230800;
  public static final int abc_item_background_holo_dark = 2131230801;
  public static final int abc_item_background_holo_light = 2131230802;
  public static final int abc_list_divider_material = 2131230803;
  public static final int abc_list_divider_mtrl_alpha = 2131230804;
  public static final int abc_list_focused_holo = 2131230805;
  public static final int abc_list_longpressed_holo = 2131230806;
  public static final int abc_list_pressed_holo_dark = 2131230807;
  public static final int abc_list_pressed_holo_light = 2131230808;
  public static final int abc_list_selector_background_transition_holo_dark = 2131230809;
  public static final int abc_list_selector_background_transition_holo_light = 2131230810;
  public static final int abc_list_selector_disabled_holo_dark = 2131230811;
  public static final int abc_list_selector_disabled_holo_light = 2131230812;
  public static final int abc_list_selector_holo_dark = 2131230813;
  public static final int abc_list_selector_holo_light = 2131230814;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230815;
  public static final int abc_popup_background_mtrl_mult = 2131230816;
  public static final int abc_ratingbar_indicator_material = 2131230817;
  public static final int abc_ratingbar_material = 2131230818;
  public static final int abc_ratingbar_small_material = 2131230819;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230820;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230821;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230822;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230823;
  public static final int abc_scrubber_track_mtrl_alpha = 2131230824;
  public static final int abc_seekbar_thumb_material = 2131230825;
  public static final int abc_seekbar_tick_mark_material = 2131230826;
  public static final int abc_seekbar_track_material = 2131230827;
  public static final int abc_spinner_mtrl_am_alpha = 2131230828;
  public static final int abc_spinner_textfield_background_material = 2131230829;
  public static final int abc_star_black_48dp = 2131230830;
  public static final int abc_star_half_black_48dp = 2131230831;
  public static final int abc_switch_thumb_material = 2131230832;
  public static final int abc_switch_track_mtrl_alpha = 2131230833;
  public static final int abc_tab_indicator_material = 2131230834;
  public static final int abc_tab_indicator_mtrl_alpha = 2131230835;
  /**
   * An underscore sorts before any lowercase letter. So abc_text_cursor_material (2131230836) and
   * the three abc_text_select_handle constants come before abc_textfield_activated_mtrl_alpha at
   * 2131230840.
   */
  public static final int abc_text_cursor_material = 2131230836;
  public static final int abc_text_select_handle_left_mtrl = 2131230837;
  public static final int abc_text_select_handle_middle_mtrl = 2131230838;
  public static final int abc_text_select_handle_right_mtrl = 2131230839;
  public static final int abc_textfield_activated_mtrl_alpha = 2131230840;
  public static final int abc_textfield_default_mtrl_alpha = 2131230841;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230842;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230843;
  public static final int abc_textfield_search_material = 2131230844;
  /**
   * The opening run ends here. 2131230845 minus 2131230767 is 78, so the 79 constants from
   * abc_ab_share_pack_mtrl_alpha to this one each sit exactly one above the previous.
   */
  public static final int abc_vector_test = 2131230845;

  /**
   * This value, 2131230850, is five above 2131230845. Values are therefore not contiguous, and a
   * constant's number cannot be worked out by adding one to its neighbour.
   */
  public static final int avd_hide_password = 2131230850;

  public static final int avd_show_password = 2131230851;

  /**
   * These eight btn_ constants run without a gap from 2131230873 to 2131230880. Each state name is
   * followed by the matching name ending in _animation.
   */
  public static final int btn_checkbox_checked_mtrl = 2131230873;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230874;
  public static final int btn_checkbox_unchecked_mtrl = 2131230875;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230876;
  public static final int btn_radio_off_mtrl = 2131230877;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131230878;
  public static final int btn_radio_on_mtrl = 2131230879;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131230880;
  /**
   * The five design_ constants are consecutive, from 2131230914 to 2131230918.
   * design_ic_visibility precedes design_ic_visibility_off because it is a prefix of it.
   */
  public static final int design_fab_background = 2131230914;
  public static final int design_ic_visibility = 2131230915;
  public static final int design_ic_visibility_off = 2131230916;

  public static final int design_password_eye = 2131230917;

  public static final int design_snackbar_background = 2131230918;
  public static final int ic_arrow_back_black_24 = 2131230941;
  public static final int ic_clear_black_24 = 2131230962;
  public static final int ic_clock_black_24dp = 2131230963;
  public static final int ic_keyboard_black_24dp = 2131230975;
  /**
   * The ic_m3_ names sort before ic_mtrl_ because the digit 3 comes before the letter t in
   * character order. This matches 2131230985 against 2131230997.
   */
  public static final int ic_m3_chip_check = 2131230985;
  public static final int ic_m3_chip_checked_circle = 2131230986;
  public static final int ic_m3_chip_close = 2131230987;
  public static final int ic_mtrl_checked_circle = 2131230997;
  public static final int ic_mtrl_chip_checked_black = 2131230998;
  public static final int ic_mtrl_chip_checked_circle = 2131230999;
  public static final int ic_mtrl_chip_close_circle = 2131231000;
  public static final int ic_search_black_24 = 2131231011;
  /**
   * By the same digit-before-letter rule, m3_ names precede material_ ones, so the m3_ constants
   * take 2131231046 through 2131231056.
   */
  public static final int m3_avd_hide_password = 2131231046;
  public static final int m3_avd_show_password = 2131231047;
  public static final int m3_bottom_sheet_drag_handle = 2131231048;
  public static final int m3_password_eye = 2131231049;
  public static final int m3_popupmenu_background_overlay = 2131231050;
  public static final int m3_radiobutton_ripple = 2131231051;
  public static final int m3_selection_control_ripple = 2131231052;
  public static final int m3_tabs_background = 2131231053;
  public static final int m3_tabs_line_indicator = 2131231054;
  public static final int m3_tabs_rounded_line_indicator = 2131231055;
  public static final int m3_tabs_transparent_background = 2131231056;
  /**
   * material_ sorts before mtrl_ because a precedes t. That puts material_cursor_drawable at
   * 2131231057, ahead of mtrl_bottomsheet_drag_handle at 2131231067.
   */
  public static final int material_cursor_drawable = 2131231057;
  public static final int material_ic_calendar_black_24dp = 2131231058;
  public static final int material_ic_clear_black_24dp = 2131231059;
  public static final int material_ic_edit_black_24dp = 2131231060;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231061;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231062;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231063;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231064;
  public static final int material_ic_menu_arrow_down_black_24dp = 2131231065;
  public static final int material_ic_menu_arrow_up_black_24dp = 2131231066;
  public static final int mtrl_bottomsheet_drag_handle = 2131231067;
  /**
   * The names continuing with _checked come before those with _icon because c precedes i. So
   * mtrl_checkbox_button_checked_unchecked is 2131231069 and mtrl_checkbox_button_icon is
   * 2131231070.
   */
  public static final int mtrl_checkbox_button = 2131231068;
  public static final int mtrl_checkbox_button_checked_unchecked = 2131231069;
  public static final int mtrl_checkbox_button_icon = 2131231070;
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231071;
  public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231072;
  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231073;
  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231074;
  public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231075;
  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231076;
  public static final int mtrl_checkbox_button_unchecked_checked = 2131231077;
  public static final int mtrl_dialog_background = 2131231078;
  public static final int mtrl_dropdown_arrow = 2131231079;

  public static final int mtrl_ic_arrow_drop_down = 2131231080;

  public static final int mtrl_ic_arrow_drop_up = 2131231081;
  public static final int mtrl_ic_cancel = 2131231082;
  public static final int mtrl_ic_check_mark = 2131231083;
  /**
   * mtrl_ic_check_mark (2131231083) precedes this one (2131231084) because the underscore after
   * check sorts before the letter b.
   */
  public static final int mtrl_ic_checkbox_checked = 2131231084;
  public static final int mtrl_ic_checkbox_unchecked = 2131231085;
  public static final int mtrl_ic_error = 2131231086;
  public static final int mtrl_ic_indeterminate = 2131231087;
  public static final int mtrl_navigation_bar_item_background = 2131231088;
  public static final int mtrl_popupmenu_background = 2131231089;
  public static final int mtrl_popupmenu_background_overlay = 2131231090;
  /**
   * The ten mtrl_switch_thumb constants fill 2131231091 through 2131231100 with the bare name
   * first. After it, each state name is followed by its two-state combinations in character order.
   */
  public static final int mtrl_switch_thumb = 2131231091;
  public static final int mtrl_switch_thumb_checked = 2131231092;
  public static final int mtrl_switch_thumb_checked_pressed = 2131231093;
  public static final int mtrl_switch_thumb_checked_unchecked = 2131231094;
  public static final int mtrl_switch_thumb_pressed = 2131231095;
  public static final int mtrl_switch_thumb_pressed_checked = 2131231096;
  public static final int mtrl_switch_thumb_pressed_unchecked = 2131231097;
  public static final int mtrl_switch_thumb_unchecked = 2131231098;
  public static final int mtrl_switch_thumb_unchecked_checked = 2131231099;
  public static final int mtrl_switch_thumb_unchecked_pressed = 2131231100;
  /**
   * thumb sorts before track because h precedes r. The two track constants therefore come after
   * all ten thumb ones, at 2131231101 and 2131231102.
   */
  public static final int mtrl_switch_track = 2131231101;
  public static final int mtrl_switch_track_decoration = 2131231102;
  public static final int mtrl_tabs_default_indicator = 2131231103;

  /**
   * This value, 2131231104, is exactly one above mtrl_tabs_default_indicator. The mtrl_ and
   * navigation_ runs therefore join without a gap.
   */
  public static final int navigation_empty_icon = 2131231104;

  /**
   * The notification_ group sorts before notify_panel_notification_icon_bg because notifi is
   * compared with notify and i comes before y. That leaves notify_ at 2131231117, after the whole
   * group.
   */
  public static final int notification_action_background = 2131231105;
  public static final int notification_bg = 2131231106;
  public static final int notification_bg_low = 2131231107;
  public static final int notification_bg_low_normal = 2131231108;
  public static final int notification_bg_low_pressed = 2131231109;
  public static final int notification_bg_normal = 2131231110;
  public static final int notification_bg_normal_pressed = 2131231111;
  public static final int notification_icon_background = 2131231112;
  /**
   * This value is two above notification_icon_background's 2131231112. It is the only step larger
   * than one inside the notification_ group.
   */
  public static final int notification_template_icon_bg = 2131231114;
  public static final int notification_template_icon_low_bg = 2131231115;
  public static final int notification_tile_bg = 2131231116;
  public static final int notify_panel_notification_icon_bg = 2131231117;
  /**
   * test_level_drawable at 2131231142 and the two tooltip_frame constants at 2131231144 and
   * 2131231145 close the table. As elsewhere, a step of two separates neighbours here, so nothing
   * may assume consecutive numbering.
   */
  public static final int test_level_drawable = 2131231142;
  public static final int tooltip_frame_dark = 2131231144;
  /**
   * The dark variant precedes the light one because d sorts before l, so the value of this final
   * constant is one above tooltip_frame_dark.
   */
  public static final int tooltip_frame_light = 2131231145;
}
