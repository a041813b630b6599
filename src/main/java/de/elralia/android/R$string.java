package de.elralia.android;

/**
 * Each field is a compile-time int constant, so javac copies its value into every class that reads
 * it. If a value here changes, classes compiled against the old value keep using it until they are
 * recompiled too. Lookups such as Resources.getString(int) only resolve when the number matches
 * the packaged resource table.
 */
public final class R$string {
    /**
     * This field is declared first but sits inside the default_ run by value. The run is
     * default_error_message 2132017671, default_error_msg 2132017672, default_popup_window_title
     * 2132017673, then this one at 2132017674. Declaration order in this file carries no meaning;
     * only the value matters.
     */
    public static final int default_web_client_id = 2132017674;
    /**
     * The define_ entries form one unbroken run from 2132017675 here to 2132017823 on the last
     * define_ line. That is 149 values for 149 fields. A field inserted or removed by hand would
     * leave a gap or a clash with the next entry.
     */
    public static final int define_AboutLibraries = 2132017675;
    public static final int define_adapterdelegates = 2132017676;
    public static final int define_adobemobilelibrary = 2132017677;
    public static final int define_fastadapter = 2132017678;
    public static final int define_firebase = 2132017679;
    public static final int define_infiniteviewpager = 2132017680;
    public static final int define_keystorehelper = 2132017681;
    /**
     * These three license entries take consecutive values, 2132017682 to 2132017684. They follow
     * the same name-ordered numbering as the rest of the define_ run.
     */
    public static final int define_license_Apache_2_0 = 2132017682;
    public static final int define_license_asdkl = 2132017683;
    public static final int define_license_mit = 2132017684;
    public static final int define_lottie = 2132017685;
    /**
     * In the define_plu_ names, a double underscore separates two parts of each name. The names
     * are kept exactly as they stand, because they must equal the resource names the values were
     * assigned to.
     */
    public static final int define_plu_androidx_activity__activity = 2132017686;
    public static final int define_plu_androidx_activity__activity_compose = 2132017687;
    public static final int define_plu_androidx_activity__activity_ktx = 2132017688;
    public static final int define_plu_androidx_annotation__annotation = 2132017689;
    public static final int define_plu_androidx_annotation__annotation_experimental = 2132017690;
    public static final int define_plu_androidx_annotation__annotation_jvm = 2132017691;
    public static final int define_plu_androidx_appcompat__appcompat = 2132017692;
    public static final int define_plu_androidx_appcompat__appcompat_resources = 2132017693;
    public static final int define_plu_androidx_arch_core__core_common = 2132017694;
    public static final int define_plu_androidx_arch_core__core_runtime = 2132017695;
    public static final int define_plu_androidx_asynclayoutinflater__asynclayoutinflater = 2132017696;
    public static final int define_plu_androidx_biometric__biometric = 2132017697;
    public static final int define_plu_androidx_cardview__cardview = 2132017698;
    public static final int define_plu_androidx_collection__collection = 2132017699;
    public static final int define_plu_androidx_collection__collection_ktx = 2132017700;
    public static final int define_plu_androidx_compose__compose_bom = 2132017701;
    public static final int define_plu_androidx_compose_animation__animation = 2132017702;
    public static final int define_plu_androidx_compose_animation__animation_core = 2132017703;
    public static final int define_plu_androidx_compose_foundation__foundation = 2132017704;
    public static final int define_plu_androidx_compose_foundation__foundation_layout = 2132017705;
    public static final int define_plu_androidx_compose_material__material = 2132017706;
    public static final int define_plu_androidx_compose_material__material_icons_core = 2132017707;
    public static final int define_plu_androidx_compose_material__material_ripple = 2132017708;
    public static final int define_plu_androidx_compose_runtime__runtime = 2132017709;
    public static final int define_plu_androidx_compose_runtime__runtime_saveable = 2132017710;
    public static final int define_plu_androidx_compose_ui__ui = 2132017711;
    public static final int define_plu_androidx_compose_ui__ui_geometry = 2132017712;
    public static final int define_plu_androidx_compose_ui__ui_graphics = 2132017713;
    public static final int define_plu_androidx_compose_ui__ui_text = 2132017714;
    public static final int define_plu_androidx_compose_ui__ui_tooling = 2132017715;
    public static final int define_plu_androidx_compose_ui__ui_tooling_data = 2132017716;
    public static final int define_plu_androidx_compose_ui__ui_tooling_preview = 2132017717;
    public static final int define_plu_androidx_compose_ui__ui_unit = 2132017718;
    public static final int define_plu_androidx_compose_ui__ui_util = 2132017719;
    public static final int define_plu_androidx_concurrent__concurrent_futures = 2132017720;
    public static final int define_plu_androidx_constraintlayout__constraintlayout = 2132017721;
    public static final int define_plu_androidx_constraintlayout__constraintlayout_compose = 2132017722;
    public static final int define_plu_androidx_constraintlayout__constraintlayout_core = 2132017723;
    public static final int define_plu_androidx_coordinatorlayout__coordinatorlayout = 2132017724;
    public static final int define_plu_androidx_core__core = 2132017725;
    public static final int define_plu_androidx_core__core_ktx = 2132017726;
    public static final int define_plu_androidx_core__core_splashscreen = 2132017727;
    public static final int define_plu_androidx_cursoradapter__cursoradapter = 2132017728;
    public static final int define_plu_androidx_customview__customview = 2132017729;
    public static final int define_plu_androidx_databinding__viewbinding = 2132017730;
    public static final int define_plu_androidx_documentfile__documentfile = 2132017731;
    public static final int define_plu_androidx_drawerlayout__drawerlayout = 2132017732;
    public static final int define_plu_androidx_dynamicanimation__dynamicanimation = 2132017733;
    public static final int define_plu_androidx_emoji2__emoji2 = 2132017734;
    public static final int define_plu_androidx_emoji2__emoji2_views_helper = 2132017735;
    public static final int define_plu_androidx_exifinterface__exifinterface = 2132017736;
    public static final int define_plu_androidx_fragment__fragment = 2132017737;
    public static final int define_plu_androidx_fragment__fragment_ktx = 2132017738;
    public static final int define_plu_androidx_interpolator__interpolator = 2132017739;
    public static final int define_plu_androidx_legacy__legacy_support_core_ui = 2132017740;
    public static final int define_plu_androidx_legacy__legacy_support_core_utils = 2132017741;
    public static final int define_plu_androidx_legacy__legacy_support_v4 = 2132017742;
    public static final int define_plu_androidx_lifecycle__lifecycle_common = 2132017743;
    public static final int define_plu_androidx_lifecycle__lifecycle_common_java8 = 2132017744;
    public static final int define_plu_androidx_lifecycle__lifecycle_livedata = 2132017745;
    public static final int define_plu_androidx_lifecycle__lifecycle_livedata_core = 2132017746;
    public static final int define_plu_androidx_lifecycle__lifecycle_livedata_core_ktx = 2132017747;
    public static final int define_plu_androidx_lifecycle__lifecycle_process = 2132017748;
    public static final int define_plu_androidx_lifecycle__lifecycle_runtime = 2132017749;
    public static final int define_plu_androidx_lifecycle__lifecycle_runtime_ktx = 2132017750;
    public static final int define_plu_androidx_lifecycle__lifecycle_service = 2132017751;
    public static final int define_plu_androidx_lifecycle__lifecycle_viewmodel = 2132017752;
    public static final int define_plu_androidx_lifecycle__lifecycle_viewmodel_compose = 2132017753;
    public static final int define_plu_androidx_lifecycle__lifecycle_viewmodel_ktx = 2132017754;
    public static final int define_plu_androidx_lifecycle__lifecycle_viewmodel_savedstate = 2132017755;
    public static final int define_plu_androidx_loader__loader = 2132017756;
    public static final int define_plu_androidx_localbroadcastmanager__localbroadcastmanager = 2132017757;
    public static final int define_plu_androidx_media__media = 2132017758;
    public static final int define_plu_androidx_multidex__multidex = 2132017759;
    public static final int define_plu_androidx_navigation__navigation_common = 2132017760;
    public static final int define_plu_androidx_navigation__navigation_common_ktx = 2132017761;
    public static final int define_plu_androidx_navigation__navigation_compose = 2132017762;
    public static final int define_plu_androidx_navigation__navigation_fragment = 2132017763;
    public static final int define_plu_androidx_navigation__navigation_fragment_ktx = 2132017764;
    public static final int define_plu_androidx_navigation__navigation_runtime = 2132017765;
    public static final int define_plu_androidx_navigation__navigation_runtime_ktx = 2132017766;
    public static final int define_plu_androidx_print__print = 2132017767;
    public static final int define_plu_androidx_recyclerview__recyclerview = 2132017768;
    public static final int define_plu_androidx_resourceinspection__resourceinspection_annotation = 2132017769;
    public static final int define_plu_androidx_savedstate__savedstate = 2132017770;
    public static final int define_plu_androidx_savedstate__savedstate_ktx = 2132017771;
    public static final int define_plu_androidx_security__security_crypto = 2132017772;
    public static final int define_plu_androidx_slidingpanelayout__slidingpanelayout = 2132017773;
    public static final int define_plu_androidx_startup__startup_runtime = 2132017774;
    public static final int define_plu_androidx_swiperefreshlayout__swiperefreshlayout = 2132017775;
    public static final int define_plu_androidx_tracing__tracing = 2132017776;
    public static final int define_plu_androidx_transition__transition = 2132017777;
    public static final int define_plu_androidx_vectordrawable__vectordrawable = 2132017778;
    public static final int define_plu_androidx_vectordrawable__vectordrawable_animated = 2132017779;
    public static final int define_plu_androidx_versionedparcelable__versionedparcelable = 2132017780;
    public static final int define_plu_androidx_viewpager2__viewpager2 = 2132017781;
    public static final int define_plu_androidx_viewpager__viewpager = 2132017782;
    public static final int define_plu_androidx_webkit__webkit = 2132017783;
    public static final int define_plu_androidx_work__work_runtime = 2132017784;
    public static final int define_plu_androidx_work__work_runtime_ktx = 2132017785;
    public static final int define_plu_com_adobe_marketing_mobile__analytics = 2132017786;
    public static final int define_plu_com_adobe_marketing_mobile__core = 2132017787;
    public static final int define_plu_com_adobe_marketing_mobile__identity = 2132017788;
    public static final int define_plu_com_adobe_marketing_mobile__lifecycle = 2132017789;
    public static final int define_plu_com_adobe_marketing_mobile__signal = 2132017790;
    public static final int define_plu_com_adobe_marketing_mobile__userprofile = 2132017791;
    public static final int define_plu_com_airbnb_android__lottie = 2132017792;
    public static final int define_plu_com_airbnb_android__showkase = 2132017793;
    public static final int define_plu_com_airbnb_android__showkase_annotation = 2132017794;
    public static final int define_plu_com_github_bumptech_glide__annotations = 2132017795;
    public static final int define_plu_com_github_bumptech_glide__disklrucache = 2132017796;
    public static final int define_plu_com_github_bumptech_glide__gifdecoder = 2132017797;
    public static final int define_plu_com_github_bumptech_glide__glide = 2132017798;
    public static final int define_plu_com_github_hanseatics__infinite_scroll_viewpager_w_tabs = 2132017799;
    public static final int define_plu_com_github_paroca72__sc_gauges = 2132017800;
    public static final int define_plu_com_github_sharish__ScratchView = 2132017801;
    public static final int define_plu_com_google_android_datatransport__transport_api = 2132017802;
    public static final int define_plu_com_google_android_datatransport__transport_backend_cct = 2132017803;
    public static final int define_plu_com_google_android_datatransport__transport_runtime = 2132017804;
    public static final int define_plu_com_google_android_flexbox__flexbox = 2132017805;
    public static final int define_plu_com_google_android_gms__play_services_ads_identifier = 2132017806;
    public static final int define_plu_com_google_android_gms__play_services_base = 2132017807;
    public static final int define_plu_com_google_android_gms__play_services_basement = 2132017808;
    public static final int define_plu_com_google_android_gms__play_services_clearcut = 2132017809;
    public static final int define_plu_com_google_android_gms__play_services_cloud_messaging = 2132017810;
    public static final int define_plu_com_google_android_gms__play_services_flags = 2132017811;
    public static final int define_plu_com_google_android_gms__play_services_measurement = 2132017812;
    public static final int define_plu_com_google_android_gms__play_services_measurement_api = 2132017813;
    public static final int define_plu_com_google_android_gms__play_services_measurement_base = 2132017814;
    public static final int define_plu_com_google_android_gms__play_services_measurement_impl = 2132017815;
    public static final int define_plu_com_google_android_gms__play_services_measurement_sdk = 2132017816;
    public static final int define_plu_com_google_android_gms__play_services_measurement_sdk_api = 2132017817;
    public static final int define_plu_com_google_android_gms__play_services_phenotype = 2132017818;
    public static final int define_plu_com_google_android_gms__play_services_stats = 2132017819;
    public static final int define_plu_com_google_android_gms__play_services_tasks = 2132017820;
    public static final int define_plu_com_google_android_gms__play_services_vision = 2132017821;
    public static final int define_plu_com_google_android_gms__play_services_vision_common = 2132017822;
    public static final int define_plu_com_google_android_material__material = 2132017823;
    /**
     * The dashboard_ run starts lower than every other field here, at 2132017526. It ends at
     * 2132017670 on the last dashboard_topup line, so it holds 145 values for 145 fields. Values
     * rise in the same order as the names sort, which is why dashboard_ sits below default_ and
     * define_.
     */
    public static final int dashboard_code_charge_dialog_label = 2132017526;
    public static final int dashboard_code_charge_dialog_success = 2132017527;
    public static final int dashboard_code_topup_delay_dialog_button = 2132017528;
    public static final int dashboard_code_topup_delay_dialog_copy = 2132017529;
    public static final int dashboard_code_topup_delay_dialog_headline = 2132017530;
    public static final int dashboard_code_topup_no_permission_button_cancel = 2132017531;
    public static final int dashboard_code_topup_no_permission_button_ok = 2132017532;
    public static final int dashboard_code_topup_no_permission_copy = 2132017533;
    public static final int dashboard_code_topup_no_permission_headline = 2132017534;
    /**
     * Several keys appear once plain and once with an _mmo suffix. Each spelling is a separate
     * resource with its own value, so code that picks one of the two must name the exact field.
     */
    public static final int dashboard_comfort_charge_dialog_no_payment_button_cancel_mmo = 2132017535;
    public static final int dashboard_comfort_charge_dialog_no_payment_button_submit_mmo = 2132017536;
    public static final int dashboard_comfort_charge_dialog_no_payment_copy_mmo = 2132017537;
    public static final int dashboard_comfort_charge_dialog_no_payment_headline_mmo = 2132017538;
    public static final int dashboard_comfort_charge_dialog_no_payment_link_mmo = 2132017539;
    /**
     * Each consumption dialog part comes in five suffixes: data, default, min, sms and unit. The
     * parts are headline, ok, summary and valid_to, and each suffix has its own value. A caller
     * that builds the choice from a category needs every suffix to exist for the part it reads.
     */
    public static final int dashboard_consumption_dialog_headline_data = 2132017540;
    public static final int dashboard_consumption_dialog_headline_default = 2132017541;
    public static final int dashboard_consumption_dialog_headline_min = 2132017542;
    public static final int dashboard_consumption_dialog_headline_sms = 2132017543;
    public static final int dashboard_consumption_dialog_headline_unit = 2132017544;
    public static final int dashboard_consumption_dialog_ok_data = 2132017545;
    public static final int dashboard_consumption_dialog_ok_default = 2132017546;
    public static final int dashboard_consumption_dialog_ok_min = 2132017547;
    public static final int dashboard_consumption_dialog_ok_sms = 2132017548;
    public static final int dashboard_consumption_dialog_ok_unit = 2132017549;
    public static final int dashboard_consumption_dialog_summary_data = 2132017550;
    public static final int dashboard_consumption_dialog_summary_default = 2132017551;
    public static final int dashboard_consumption_dialog_summary_min = 2132017552;
    public static final int dashboard_consumption_dialog_summary_sms = 2132017553;
    public static final int dashboard_consumption_dialog_summary_unit = 2132017554;
    public static final int dashboard_consumption_dialog_valid_to_data = 2132017555;
    public static final int dashboard_consumption_dialog_valid_to_default = 2132017556;
    public static final int dashboard_consumption_dialog_valid_to_min = 2132017557;
    public static final int dashboard_consumption_dialog_valid_to_sms = 2132017558;
    public static final int dashboard_consumption_dialog_valid_to_unit = 2132017559;
    /**
     * The tacho keys end in minute, sms, unit and volume. This set of suffixes differs from the
     * dialog set above, so the two groups cannot share one suffix mapping.
     */
    public static final int dashboard_consumption_tacho_minute = 2132017560;
    public static final int dashboard_consumption_tacho_sms = 2132017561;
    public static final int dashboard_consumption_tacho_unit = 2132017562;
    public static final int dashboard_consumption_tacho_volume = 2132017563;
    public static final int dashboard_costs_subline = 2132017564;
    public static final int dashboard_dialog_low_balance_button = 2132017565;
    public static final int dashboard_dialog_low_balance_copy = 2132017566;
    public static final int dashboard_dialog_low_balance_headline = 2132017567;
    public static final int dashboard_dialog_low_volume_button_cancel = 2132017568;
    public static final int dashboard_dialog_low_volume_button_submit = 2132017569;
    public static final int dashboard_dialog_low_volume_copy = 2132017570;
    public static final int dashboard_dialog_low_volume_headline = 2132017571;
    public static final int dashboard_dialog_paused_tariff_button = 2132017572;
    public static final int dashboard_dialog_paused_tariff_copy = 2132017573;
    public static final int dashboard_dialog_paused_tariff_headline = 2132017574;
    public static final int dashboard_direct_charge_dialog_button_cancel = 2132017575;
    public static final int dashboard_direct_charge_dialog_button_submit = 2132017576;
    public static final int dashboard_direct_charge_dialog_button_success = 2132017577;
    public static final int dashboard_direct_charge_dialog_button_success_delay = 2132017578;
    public static final int dashboard_direct_charge_dialog_copy_cc = 2132017579;
    public static final int dashboard_direct_charge_dialog_copy_debit = 2132017580;
    public static final int dashboard_direct_charge_dialog_copy_debit_mmo = 2132017581;
    public static final int dashboard_direct_charge_dialog_headline = 2132017582;
    public static final int dashboard_direct_topup_delay_dialog_button = 2132017583;
    public static final int dashboard_direct_topup_delay_dialog_copy = 2132017584;
    public static final int dashboard_direct_topup_delay_dialog_headline = 2132017585;
    public static final int dashboard_flat_headline = 2132017586;
    public static final int dashboard_flat_subline = 2132017587;
    public static final int dashboard_form_code_charge_info = 2132017588;
    public static final int dashboard_form_comfort_charge_info = 2132017589;
    public static final int dashboard_form_comfort_charge_info_mmo = 2132017590;
    public static final int dashboard_form_comfort_charge_menu_save = 2132017591;
    public static final int dashboard_form_comfort_charge_option_1 = 2132017592;
    public static final int dashboard_form_comfort_charge_option_2 = 2132017593;
    public static final int dashboard_form_comfort_charge_option_3 = 2132017594;
    public static final int dashboard_form_comfort_charge_rossmann_copy = 2132017595;
    public static final int dashboard_form_comfort_charge_rossmann_hint = 2132017596;
    public static final int dashboard_form_comfort_charge_rossmann_image = 2132017597;
    public static final int dashboard_form_comfort_charge_rossmann_logo_dark = 2132017598;
    public static final int dashboard_form_comfort_charge_subtitle = 2132017599;
    public static final int dashboard_form_comfort_charge_success = 2132017600;
    public static final int dashboard_form_comfort_charge_success_deactivated = 2132017601;
    public static final int dashboard_form_comfort_charge_success_mmo_activated = 2132017602;
    public static final int dashboard_form_comfort_charge_success_mmo_deactivated = 2132017603;
    public static final int dashboard_form_comfort_charge_switch = 2132017604;
    public static final int dashboard_form_comfort_charge_switch_info_mmo = 2132017605;
    public static final int dashboard_form_comfort_charge_title = 2132017606;
    public static final int dashboard_postpaid_button = 2132017607;
    public static final int dashboard_postpaid_charge_code = 2132017608;
    public static final int dashboard_postpaid_charge_comfort = 2132017609;
    public static final int dashboard_postpaid_charge_comfort_activate = 2132017610;
    public static final int dashboard_postpaid_charge_comfort_edit = 2132017611;
    public static final int dashboard_postpaid_charge_comfort_info_mmo = 2132017612;
    public static final int dashboard_postpaid_charge_comfort_info_threshold = 2132017613;
    public static final int dashboard_postpaid_charge_comfort_info_timed = 2132017614;
    public static final int dashboard_postpaid_charge_comfort_info_timed_date = 2132017615;
    public static final int dashboard_status_headline = 2132017616;
    public static final int dashboard_status_subline = 2132017617;
    public static final int dashboard_tab_state = 2132017618;
    public static final int dashboard_tab_tariff = 2132017619;
    public static final int dashboard_tab_tariff_options = 2132017620;
    public static final int dashboard_tariff_book_tariff_option = 2132017621;
    public static final int dashboard_tariff_btn = 2132017622;
    public static final int dashboard_tariff_cancellation = 2132017623;
    public static final int dashboard_tariff_cancellation_cancel = 2132017624;
    public static final int dashboard_tariff_change_tariff = 2132017625;
    public static final int dashboard_tariff_consumption_unit = 2132017626;
    public static final int dashboard_tariff_consumption_volume = 2132017627;
    public static final int dashboard_tariff_detail_state_active = 2132017628;
    public static final int dashboard_tariff_detail_state_tariff_in_change = 2132017629;
    public static final int dashboard_tariff_detail_state_tariff_in_process = 2132017630;
    public static final int dashboard_tariff_detail_state_tariff_option_booked = 2132017631;
    public static final int dashboard_tariff_detail_state_tariff_option_booked_single = 2132017632;
    public static final int dashboard_tariff_detail_state_tariff_option_cancelled = 2132017633;
    public static final int dashboard_tariff_detail_state_tariff_option_paused = 2132017634;
    public static final int dashboard_tariff_detail_state_terminated = 2132017635;
    public static final int dashboard_tariff_filter_options_change_tariff_headline = 2132017636;
    public static final int dashboard_tariff_filter_options_vvl_headline = 2132017637;
    public static final int dashboard_tariff_filter_options_vvl_headline_early = 2132017638;
    public static final int dashboard_tariff_filter_options_with_new_device_radiobtn = 2132017639;
    public static final int dashboard_tariff_filter_options_without_device_radiobtn = 2132017640;
    public static final int dashboard_tariff_hardware_emei = 2132017641;
    public static final int dashboard_tariff_hardware_headline = 2132017642;
    public static final int dashboard_tariff_header_bookable = 2132017643;
    public static final int dashboard_tariff_header_change = 2132017644;
    public static final int dashboard_tariff_header_change_subline = 2132017645;
    public static final int dashboard_tariff_header_promo = 2132017646;
    public static final int dashboard_tariff_header_promo_subline = 2132017647;
    public static final int dashboard_tariff_info_detail = 2132017648;
    public static final int dashboard_tariff_info_renew = 2132017649;
    public static final int dashboard_tariff_option_price_monthly = 2132017650;
    public static final int dashboard_tariff_option_price_single = 2132017651;
    public static final int dashboard_tariff_price = 2132017652;
    public static final int dashboard_tariff_price_each = 2132017653;
    public static final int dashboard_tariff_price_monthly = 2132017654;
    public static final int dashboard_tariff_price_single = 2132017655;
    public static final int dashboard_tariff_state_base = 2132017656;
    public static final int dashboard_tariffoption_state_base = 2132017657;
    public static final int dashboard_terminated_background_image = 2132017658;
    public static final int dashboard_terminated_image = 2132017659;
    /**
     * The no_payment topup keys run without gaps from 2132017660 to 2132017670. That is the last
     * value before the default_ entries start at 2132017671.
     */
    public static final int dashboard_topup_dialog_no_payment_button_cancel = 2132017660;
    public static final int dashboard_topup_dialog_no_payment_button_cancel_mmo = 2132017661;
    public static final int dashboard_topup_dialog_no_payment_button_paypal = 2132017662;
    public static final int dashboard_topup_dialog_no_payment_button_submit = 2132017663;
    public static final int dashboard_topup_dialog_no_payment_button_submit_mmo = 2132017664;
    public static final int dashboard_topup_dialog_no_payment_button_success = 2132017665;
    public static final int dashboard_topup_dialog_no_payment_copy = 2132017666;
    public static final int dashboard_topup_dialog_no_payment_copy_mmo = 2132017667;
    public static final int dashboard_topup_dialog_no_payment_headline = 2132017668;
    public static final int dashboard_topup_dialog_no_payment_headline_mmo = 2132017669;
    public static final int dashboard_topup_dialog_no_payment_link_mmo = 2132017670;
    /**
     * This field and default_error_msg on the next line are two distinct resources with adjacent
     * values, 2132017671 and 2132017672. Swapping one for the other compiles cleanly but shows
     * whichever text the other resource holds.
     */
    public static final int default_error_message = 2132017671;
    public static final int default_error_msg = 2132017672;
    /**
     * This is the last declared field, but not the highest value among the default_ fields.
     * default_web_client_id, declared at the top, follows it at 2132017674. Across the dashboard_,
     * default_ and define_ fields, the values fill 2132017526 to 2132017823 with no gaps, 298
     * values for 298 fields.
     */
    public static final int default_popup_window_title = 2132017673;
}
