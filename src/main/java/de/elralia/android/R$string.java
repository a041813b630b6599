/*
 * Maps string resource names to the int ids that retrieve them, as a flat set of constants with no
 * methods and no state. Callers read a field, such as R$string.dashboard_tariff_price, and pass
 * the int to a platform lookup such as Context.getString or Resources.getString. The values form
 * three runs of consecutive ids. The first run holds the dashboard_, default_ and define_ names,
 * and two more runs hold library_ metadata names. Within each run the ids rise in name order even
 * where the file lists fields in another order, and the three runs do not overlap, so no two
 * fields share a value.
 */
package de.elralia.android;

/**
 * Every member is a static final int, so an instance would carry no data and being final leaves
 * nothing to subclass. The dollar sign is legal in a Java identifier, and as a public top-level
 * class the name must match the file name R$string.java. Callers must write R$string; R.string
 * would refer to a member named string of some class R, not to this class.
 */
public final class R$string {
    /**
     * Listed first but not lowest: 2132017674 is 0x7f14020a, entry 522, one above
     * default_popup_window_title at 2132017673. Its id follows the default_ fields because
     * default_web_client_id sorts after default_popup_window_title ('w' above 'p'). It also sorts
     * before every define_ name, because the 'a' of default is below the 'i' of define.
     */
    public static final int default_web_client_id = 2132017674;
    /**
     * Entry 523, the first define_ id. It sorts ahead of define_adapterdelegates (2132017676)
     * because the ordering compares character codes: uppercase A (0x41) is below lowercase a
     * (0x61). A case-insensitive sort would give a different sequence from the one these ids
     * follow.
     */
    public static final int define_AboutLibraries = 2132017675;
    public static final int define_adapterdelegates = 2132017676;
    /**
     * define_adapterdelegates and this field take 2132017676 and 2132017677; after "define_ad" the
     * next letters are 'a' and 'o', and 'a' sorts first.
     */
    public static final int define_adobemobilelibrary = 2132017677;
    public static final int define_fastadapter = 2132017678;
    /**
     * Like every field in this class, this is a compile-time constant. javac copies 2132017679
     * straight into each class that reads it, so a class compiled against an earlier value keeps
     * that earlier number until it is recompiled itself. The same property lets these fields serve
     * as case labels in a switch over a resource id.
     */
    public static final int define_firebase = 2132017679;
    public static final int define_infiniteviewpager = 2132017680;
    public static final int define_keystorehelper = 2132017681;
    /**
     * The three define_license_ fields run 2132017682 to 2132017684 in the order Apache_2_0,
     * asdkl, mit, because uppercase A sorts below lowercase a, and 'a' below 'm'. define_lottie
     * follows at 2132017685 because "li" sorts before "lo".
     */
    public static final int define_license_Apache_2_0 = 2132017682;
    public static final int define_license_asdkl = 2132017683;
    public static final int define_license_mit = 2132017684;
    public static final int define_lottie = 2132017685;
    /**
     * Start of the define_plu_ run, which goes without a break to
     * define_plu_com_google_android_material__material at 2132017823. That covers entries 534
     * through 671, 138 fields. The three activity fields show the prefix rule: activity__activity
     * (534) precedes activity__activity_compose (535) and activity__activity_ktx (536), because a
     * name that is a prefix of another sorts first.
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
    /**
     * compose__compose_bom (2132017701) comes before compose_animation__animation (2132017702)
     * even though "bom" would follow "animation". The two names split earlier, right after
     * "androidx_compose_": one continues with '_' (0x5F), the other with 'a' (0x61), and the
     * underscore is lower.
     */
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
    /**
     * concurrent (2132017720) follows the compose_ fields because "com" sorts below "con".
     * constraintlayout comes next because "conc" sorts below "cons", and constraintlayout itself
     * precedes its _compose and _core variants by the prefix rule.
     */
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
    /**
     * emoji2__emoji2 (2132017734) precedes emoji2__emoji2_views_helper (2132017735) by the prefix
     * rule. exifinterface follows because 'm' sorts below 'x'.
     */
    public static final int define_plu_androidx_emoji2__emoji2 = 2132017734;
    public static final int define_plu_androidx_emoji2__emoji2_views_helper = 2132017735;
    public static final int define_plu_androidx_exifinterface__exifinterface = 2132017736;
    public static final int define_plu_androidx_fragment__fragment = 2132017737;
    public static final int define_plu_androidx_fragment__fragment_ktx = 2132017738;
    public static final int define_plu_androidx_interpolator__interpolator = 2132017739;
    public static final int define_plu_androidx_legacy__legacy_support_core_ui = 2132017740;
    public static final int define_plu_androidx_legacy__legacy_support_core_utils = 2132017741;
    public static final int define_plu_androidx_legacy__legacy_support_v4 = 2132017742;
    /**
     * The thirteen lifecycle fields run 2132017743 to 2132017755. lifecycle_common precedes
     * lifecycle_common_java8, and lifecycle_viewmodel (2132017752) precedes its _compose, _ktx and
     * _savedstate forms, each time because the shorter name is a prefix of the longer one.
     */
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
    /**
     * '2' (0x32) sorts below '_' (0x5F), so androidx_viewpager2__viewpager2 takes 2132017781.
     * androidx_viewpager__viewpager gets the next id, 2132017782, even though its shorter name
     * looks as if it should come first.
     */
    public static final int define_plu_androidx_viewpager2__viewpager2 = 2132017781;
    public static final int define_plu_androidx_viewpager__viewpager = 2132017782;
    public static final int define_plu_androidx_webkit__webkit = 2132017783;
    public static final int define_plu_androidx_work__work_runtime = 2132017784;
    public static final int define_plu_androidx_work__work_runtime_ktx = 2132017785;
    /**
     * A run of six ids, 2132017786 to 2132017791, belongs to one com_ group whose suffixes sort as
     * analytics, core, identity, lifecycle, signal, userprofile. Every com_ name sorts after every
     * androidx_ name because 'a' precedes 'c'.
     */
    public static final int define_plu_com_adobe_marketing_mobile__analytics = 2132017786;
    public static final int define_plu_com_adobe_marketing_mobile__core = 2132017787;
    public static final int define_plu_com_adobe_marketing_mobile__identity = 2132017788;
    public static final int define_plu_com_adobe_marketing_mobile__lifecycle = 2132017789;
    public static final int define_plu_com_adobe_marketing_mobile__signal = 2132017790;
    public static final int define_plu_com_adobe_marketing_mobile__userprofile = 2132017791;
    public static final int define_plu_com_airbnb_android__lottie = 2132017792;
    public static final int define_plu_com_airbnb_android__showkase = 2132017793;
    public static final int define_plu_com_airbnb_android__showkase_annotation = 2132017794;
    /**
     * The four glide fields take 2132017795 to 2132017798 in the order annotations, disklrucache,
     * gifdecoder, glide. That is plain alphabetical order of the part after the double underscore,
     * because they share everything before it.
     */
    public static final int define_plu_com_github_bumptech_glide__annotations = 2132017795;
    public static final int define_plu_com_github_bumptech_glide__disklrucache = 2132017796;
    public static final int define_plu_com_github_bumptech_glide__gifdecoder = 2132017797;
    public static final int define_plu_com_github_bumptech_glide__glide = 2132017798;
    /**
     * The three com_github_ fields after the glide group take 2132017799 to 2132017801. The
     * uppercase S in the last name does not affect its place, because the three names already
     * differ earlier.
     */
    public static final int define_plu_com_github_hanseatics__infinite_scroll_viewpager_w_tabs = 2132017799;
    public static final int define_plu_com_github_paroca72__sc_gauges = 2132017800;
    public static final int define_plu_com_github_sharish__ScratchView = 2132017801;
    /**
     * The three datatransport fields (2132017802 to 2132017804) order as transport_api,
     * transport_backend_cct, transport_runtime: 'a' below 'b' below 'r'. flexbox follows at
     * 2132017805 because "d" of datatransport sorts below "f".
     */
    public static final int define_plu_com_google_android_datatransport__transport_api = 2132017802;
    public static final int define_plu_com_google_android_datatransport__transport_backend_cct = 2132017803;
    public static final int define_plu_com_google_android_datatransport__transport_runtime = 2132017804;
    public static final int define_plu_com_google_android_flexbox__flexbox = 2132017805;
    /**
     * The seventeen play_services_ fields hold 2132017806 to 2132017822, entries 654 to 670. The
     * measurement names show the prefix rule twice: measurement comes before measurement_api,
     * _base, _impl and _sdk, and measurement_sdk comes before measurement_sdk_api.
     */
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
    /**
     * Highest id of the first run: 2132017823 is 0x7f14029f, entry 671. The run that starts at
     * dashboard_code_charge_dialog_label (entry 374) holds 298 ids: 145 dashboard_, 3 default_,
     * default_web_client_id and 149 other define_ fields, with no value repeated.
     */
    public static final int define_plu_com_google_android_material__material = 2132017823;
    /**
     * The dashboard_ fields hold the lowest ids in the file, 2132017526 (0x7f140176, entry 374)
     * through 2132017670, even though they are listed after the define_ fields. "da" sorts before
     * "de", which is why their ids come first. With the three default_ fields and
     * default_web_client_id they fill entries 374 to 522 without a gap.
     */
    public static final int dashboard_code_charge_dialog_label = 2132017526;
    public static final int dashboard_code_charge_dialog_success = 2132017527;
    public static final int dashboard_code_topup_delay_dialog_button = 2132017528;
    public static final int dashboard_code_topup_delay_dialog_copy = 2132017529;
    public static final int dashboard_code_topup_delay_dialog_headline = 2132017530;
    /**
     * The dashboard_code_ names split into charge_dialog (2132017526, 2132017527),
     * topup_delay_dialog (2132017528 to 2132017530) and topup_no_permission (2132017531 to
     * 2132017534). Within each group the suffixes order as button, copy, headline, and
     * button_cancel precedes button_ok.
     */
    public static final int dashboard_code_topup_no_permission_button_cancel = 2132017531;
    public static final int dashboard_code_topup_no_permission_button_ok = 2132017532;
    public static final int dashboard_code_topup_no_permission_copy = 2132017533;
    public static final int dashboard_code_topup_no_permission_headline = 2132017534;
    /**
     * The five comfort_charge_dialog_no_payment_ fields, 2132017535 to 2132017539, all end in
     * _mmo. They follow the code_ names because "cod" sorts below "com", and inside the group the
     * order is button_cancel, button_submit, copy, headline, link.
     */
    public static final int dashboard_comfort_charge_dialog_no_payment_button_cancel_mmo = 2132017535;
    public static final int dashboard_comfort_charge_dialog_no_payment_button_submit_mmo = 2132017536;
    public static final int dashboard_comfort_charge_dialog_no_payment_copy_mmo = 2132017537;
    public static final int dashboard_comfort_charge_dialog_no_payment_headline_mmo = 2132017538;
    public static final int dashboard_comfort_charge_dialog_no_payment_link_mmo = 2132017539;
    /**
     * Twenty consumption_dialog ids, 2132017540 to 2132017559, form a grid of four prefixes
     * (headline, ok, summary, valid_to) by five suffixes (data, default, min, sms, unit). The
     * prefix sorts first, so an id is 2132017540 + 5 × prefix index + suffix index, counting from
     * 0. Example: summary (index 2) with min (index 2) gives 2132017540 + 10 + 2 = 2132017552, the
     * value of dashboard_consumption_dialog_summary_min.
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
     * The four consumption_tacho_ fields (2132017560 to 2132017563) follow the dialog grid because
     * 'd' sorts below 't'. Their suffixes run minute, sms, unit, volume.
     */
    public static final int dashboard_consumption_tacho_minute = 2132017560;
    public static final int dashboard_consumption_tacho_sms = 2132017561;
    public static final int dashboard_consumption_tacho_unit = 2132017562;
    public static final int dashboard_consumption_tacho_volume = 2132017563;
    /**
     * dashboard_costs_subline takes 2132017564 on its own. "consumption" sorts before "costs"
     * because 'n' is below 's', and "costs" sorts before "dialog" because 'c' is below 'd'.
     */
    public static final int dashboard_costs_subline = 2132017564;
    /**
     * The dashboard_dialog_ names give low_balance three ids (2132017565 to 2132017567),
     * low_volume four (2132017568 to 2132017571) and paused_tariff three (2132017572 to
     * 2132017574). low_balance has a single button field, while low_volume has button_cancel and
     * button_submit, so the groups are not the same size.
     */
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
    /**
     * The eight direct_charge_dialog_ fields take 2132017575 to 2132017582. "dia" sorts below
     * "dir", so all dashboard_dialog_ names come first. button_submit precedes button_success
     * because, after "su", 'b' is below 'c', and button_success precedes button_success_delay by
     * the prefix rule.
     */
    public static final int dashboard_direct_charge_dialog_button_cancel = 2132017575;
    public static final int dashboard_direct_charge_dialog_button_submit = 2132017576;
    public static final int dashboard_direct_charge_dialog_button_success = 2132017577;
    public static final int dashboard_direct_charge_dialog_button_success_delay = 2132017578;
    /**
     * The three copy_ fields order as copy_cc, copy_debit, copy_debit_mmo, ids 2132017579 to
     * 2132017581. "cc" sorts below "debit", and the _mmo form follows its prefix.
     */
    public static final int dashboard_direct_charge_dialog_copy_cc = 2132017579;
    public static final int dashboard_direct_charge_dialog_copy_debit = 2132017580;
    public static final int dashboard_direct_charge_dialog_copy_debit_mmo = 2132017581;
    public static final int dashboard_direct_charge_dialog_headline = 2132017582;
    /**
     * The direct_topup_delay_dialog_ fields (2132017583 to 2132017585) come after every
     * direct_charge_ field because 'c' sorts below 't'. Their order, button, copy, headline, is
     * the same as in the code_topup_delay group.
     */
    public static final int dashboard_direct_topup_delay_dialog_button = 2132017583;
    public static final int dashboard_direct_topup_delay_dialog_copy = 2132017584;
    public static final int dashboard_direct_topup_delay_dialog_headline = 2132017585;
    public static final int dashboard_flat_headline = 2132017586;
    public static final int dashboard_flat_subline = 2132017587;
    /**
     * dashboard_form_code_charge_info (2132017588) precedes the eighteen form_comfort_charge_
     * fields (2132017589 to 2132017606), again because "cod" sorts below "com". It is the only
     * form_code_ field here.
     */
    public static final int dashboard_form_code_charge_info = 2132017588;
    public static final int dashboard_form_comfort_charge_info = 2132017589;
    public static final int dashboard_form_comfort_charge_info_mmo = 2132017590;
    public static final int dashboard_form_comfort_charge_menu_save = 2132017591;
    /**
     * option_1 to option_3 take 2132017592 to 2132017594. Digit order matches numeric order here
     * only because each suffix is a single digit: as text, a name ending option_10 would sort
     * between option_1 and option_2.
     */
    public static final int dashboard_form_comfort_charge_option_1 = 2132017592;
    public static final int dashboard_form_comfort_charge_option_2 = 2132017593;
    public static final int dashboard_form_comfort_charge_option_3 = 2132017594;
    /**
     * The four fields from here on, 2132017595 to 2132017598, share one infix and end in copy,
     * hint, image and logo_dark. They sit between option_3 and subtitle because their infix begins
     * with a letter between 'o' and 's'.
     */
    public static final int dashboard_form_comfort_charge_rossmann_copy = 2132017595;
    public static final int dashboard_form_comfort_charge_rossmann_hint = 2132017596;
    public static final int dashboard_form_comfort_charge_rossmann_image = 2132017597;
    public static final int dashboard_form_comfort_charge_rossmann_logo_dark = 2132017598;
    public static final int dashboard_form_comfort_charge_subtitle = 2132017599;
    /**
     * The success names run 2132017600 to 2132017603: success, success_deactivated,
     * success_mmo_activated, success_mmo_deactivated. subtitle precedes them because, after "su",
     * 'b' is below 'c'. switch and switch_info_mmo (2132017604, 2132017605) follow, and title
     * closes the group at 2132017606.
     */
    public static final int dashboard_form_comfort_charge_success = 2132017600;
    public static final int dashboard_form_comfort_charge_success_deactivated = 2132017601;
    public static final int dashboard_form_comfort_charge_success_mmo_activated = 2132017602;
    public static final int dashboard_form_comfort_charge_success_mmo_deactivated = 2132017603;
    public static final int dashboard_form_comfort_charge_switch = 2132017604;
    public static final int dashboard_form_comfort_charge_switch_info_mmo = 2132017605;
    public static final int dashboard_form_comfort_charge_title = 2132017606;
    /**
     * The nine postpaid fields take 2132017607 to 2132017615. button sorts first, charge_code
     * precedes charge_comfort ("cod" below "com"), and the charge_comfort_ names nest by the
     * prefix rule: info_timed precedes info_timed_date.
     */
    public static final int dashboard_postpaid_button = 2132017607;
    public static final int dashboard_postpaid_charge_code = 2132017608;
    public static final int dashboard_postpaid_charge_comfort = 2132017609;
    public static final int dashboard_postpaid_charge_comfort_activate = 2132017610;
    public static final int dashboard_postpaid_charge_comfort_edit = 2132017611;
    public static final int dashboard_postpaid_charge_comfort_info_mmo = 2132017612;
    public static final int dashboard_postpaid_charge_comfort_info_threshold = 2132017613;
    public static final int dashboard_postpaid_charge_comfort_info_timed = 2132017614;
    public static final int dashboard_postpaid_charge_comfort_info_timed_date = 2132017615;
    /**
     * status_headline and status_subline (2132017616, 2132017617) precede the tab_ fields because
     * 's' sorts below 't'.
     */
    public static final int dashboard_status_headline = 2132017616;
    public static final int dashboard_status_subline = 2132017617;
    /**
     * The three tab_ ids, 2132017618 to 2132017620, differ by one each. Because they are distinct
     * compile-time constants, they can serve together as case labels in one switch over a resource
     * id without a duplicate-label error.
     */
    public static final int dashboard_tab_state = 2132017618;
    public static final int dashboard_tab_tariff = 2132017619;
    public static final int dashboard_tab_tariff_options = 2132017620;
    /**
     * The dashboard_tariff_ run covers 36 ids, 2132017621 to 2132017656. book_tariff_option
     * (2132017621) comes before btn (2132017622) because 'o' sorts below 't'. cancellation and
     * cancellation_cancel follow by the prefix rule.
     */
    public static final int dashboard_tariff_book_tariff_option = 2132017621;
    public static final int dashboard_tariff_btn = 2132017622;
    public static final int dashboard_tariff_cancellation = 2132017623;
    public static final int dashboard_tariff_cancellation_cancel = 2132017624;
    public static final int dashboard_tariff_change_tariff = 2132017625;
    public static final int dashboard_tariff_consumption_unit = 2132017626;
    public static final int dashboard_tariff_consumption_volume = 2132017627;
    /**
     * The eight detail_state_ fields take 2132017628 to 2132017635. active comes first, then the
     * tariff_ states (in_change, in_process, then option_booked, option_booked_single,
     * option_cancelled, option_paused), and terminated last because "ta" sorts below "te".
     */
    public static final int dashboard_tariff_detail_state_active = 2132017628;
    public static final int dashboard_tariff_detail_state_tariff_in_change = 2132017629;
    public static final int dashboard_tariff_detail_state_tariff_in_process = 2132017630;
    public static final int dashboard_tariff_detail_state_tariff_option_booked = 2132017631;
    public static final int dashboard_tariff_detail_state_tariff_option_booked_single = 2132017632;
    public static final int dashboard_tariff_detail_state_tariff_option_cancelled = 2132017633;
    public static final int dashboard_tariff_detail_state_tariff_option_paused = 2132017634;
    public static final int dashboard_tariff_detail_state_terminated = 2132017635;
    /**
     * The five filter_options_ fields take 2132017636 to 2132017640. with_new_device_radiobtn
     * precedes without_device_radiobtn because, after "with", '_' (0x5F) is below 'o' (0x6F).
     */
    public static final int dashboard_tariff_filter_options_change_tariff_headline = 2132017636;
    public static final int dashboard_tariff_filter_options_vvl_headline = 2132017637;
    public static final int dashboard_tariff_filter_options_vvl_headline_early = 2132017638;
    public static final int dashboard_tariff_filter_options_with_new_device_radiobtn = 2132017639;
    public static final int dashboard_tariff_filter_options_without_device_radiobtn = 2132017640;
    /**
     * hardware_emei and hardware_headline (2132017641, 2132017642) precede the five header_ fields
     * (2132017643 to 2132017647) because "ha" sorts below "he". Within header_, change precedes
     * change_subline and promo precedes promo_subline.
     */
    public static final int dashboard_tariff_hardware_emei = 2132017641;
    public static final int dashboard_tariff_hardware_headline = 2132017642;
    public static final int dashboard_tariff_header_bookable = 2132017643;
    public static final int dashboard_tariff_header_change = 2132017644;
    public static final int dashboard_tariff_header_change_subline = 2132017645;
    public static final int dashboard_tariff_header_promo = 2132017646;
    public static final int dashboard_tariff_header_promo_subline = 2132017647;
    public static final int dashboard_tariff_info_detail = 2132017648;
    public static final int dashboard_tariff_info_renew = 2132017649;
    /**
     * The price names run 2132017650 to 2132017655. option_price_monthly and option_price_single
     * come first ('o' below 'p'), then price, price_each, price_monthly, price_single. This means
     * price_single is not adjacent to option_price_single.
     */
    public static final int dashboard_tariff_option_price_monthly = 2132017650;
    public static final int dashboard_tariff_option_price_single = 2132017651;
    public static final int dashboard_tariff_price = 2132017652;
    public static final int dashboard_tariff_price_each = 2132017653;
    public static final int dashboard_tariff_price_monthly = 2132017654;
    public static final int dashboard_tariff_price_single = 2132017655;
    /**
     * tariff_state_base (2132017656) closes the dashboard_tariff_ names, and
     * tariffoption_state_base (2132017657) follows. After the shared text "dashboard_tariff", '_'
     * (0x5F) is below 'o' (0x6F), so every dashboard_tariff_ name precedes it.
     */
    public static final int dashboard_tariff_state_base = 2132017656;
    public static final int dashboard_tariffoption_state_base = 2132017657;
    /**
     * terminated_background_image and terminated_image take 2132017658 and 2132017659.
     * "tariffoption" sorts below "terminated" because 'a' is below 'e'.
     */
    public static final int dashboard_terminated_background_image = 2132017658;
    public static final int dashboard_terminated_image = 2132017659;
    /**
     * The eleven topup_dialog_no_payment_ fields, 2132017660 to 2132017670, end the dashboard_
     * run. The buttons order as cancel, cancel_mmo, paypal, submit, submit_mmo, success: after
     * "su", 'b' sorts below 'c'.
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
     * default_error_message (2132017671, entry 519) precedes default_error_msg (2132017672)
     * because, after "default_error_m", 'e' is below 's'. The two names differ only in that
     * spelling and have separate ids.
     */
    public static final int default_error_message = 2132017671;
    public static final int default_error_msg = 2132017672;
    /**
     * Entry 521. It is followed directly by default_web_client_id at 2132017674, which closes the
     * default_ names before the define_ run begins at 2132017675.
     */
    public static final int default_popup_window_title = 2132017673;

    // Integer IDs for the third-party library metadata strings, from androidx lifecycle through
    // androidx startup.
    /**
     * Each value packs three fields as 0xPPTTEEEE: package 0x7f, type 0x14 and a 16-bit entry
     * index. Here 0x7f140731 has entry 0x0731, which is 1841. The last value, 0x7f14082c, has
     * entry 2092, so the fields in this block cover 252 consecutive entries with no gaps between
     * them.
     */
    public static final int library_androidx_lifecycle__lifecycle_service_libraryName=0x7f140731;
    /**
     * These values are written in hex, while the dashboard_ and define_ values are decimal. The
     * notation makes no difference to the int: 0x7f140732 equals 2132018994 and compares equal to
     * a decimal literal of that number.
     */
    public static final int library_androidx_lifecycle__lifecycle_service_libraryVersion=0x7f140732;
    public static final int library_androidx_lifecycle__lifecycle_service_libraryWebsite=0x7f140733;
    public static final int library_androidx_lifecycle__lifecycle_service_licenseId=0x7f140734;
    public static final int library_androidx_lifecycle__lifecycle_service_licenseIds=0x7f140735;
    public static final int library_androidx_lifecycle__lifecycle_service_owner=0x7f140736;
    public static final int library_androidx_lifecycle__lifecycle_service_repositoryLink=0x7f140737;
    /**
     * The viewmodel names interleave. viewmodel_author (0x738) comes before the whole
     * viewmodel_compose_ group (0x739 to 0x743), and the plain viewmodel fields resume at
     * isOpenSource (0x744). After the ktx_ group they continue at libraryArtifactId (0x750). The
     * order follows from 'a' < 'c' < 'i' < 'k' < 'l'.
     */
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_author=0x7f140738;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_author=0x7f140739;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_isOpenSource=0x7f14073a;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_libraryArtifactId=0x7f14073b;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_libraryDescription=0x7f14073c;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_libraryName=0x7f14073d;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_libraryVersion=0x7f14073e;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_libraryWebsite=0x7f14073f;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_licenseId=0x7f140740;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_licenseIds=0x7f140741;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_owner=0x7f140742;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_repositoryLink=0x7f140743;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_isOpenSource=0x7f140744;
    /**
     * The viewmodel_ktx_ group spans eleven ids, 0x745 to 0x74f, in the suffix order author,
     * isOpenSource, libraryArtifactId, libraryDescription, libraryName, libraryVersion,
     * libraryWebsite, licenseId, licenseIds, owner, repositoryLink. "library" sorts below
     * "license" because 'b' is below 'c'.
     */
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_author=0x7f140745;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_isOpenSource=0x7f140746;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_libraryArtifactId=0x7f140747;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_libraryDescription=0x7f140748;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_libraryName=0x7f140749;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_libraryVersion=0x7f14074a;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_libraryWebsite=0x7f14074b;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_licenseId=0x7f14074c;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_licenseIds=0x7f14074d;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_owner=0x7f14074e;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_repositoryLink=0x7f14074f;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_libraryArtifactId=0x7f140750;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_libraryDescription=0x7f140751;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_libraryName=0x7f140752;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_libraryVersion=0x7f140753;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_libraryWebsite=0x7f140754;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_licenseId=0x7f140755;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_licenseIds=0x7f140756;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_owner=0x7f140757;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_repositoryLink=0x7f140758;
    /**
     * The viewmodel_savedstate_ group (0x759 to 0x763) comes after the plain viewmodel
     * repositoryLink at 0x758, because "repositoryLink" sorts below "savedstate_". So the plain
     * viewmodel fields are split into three stretches by its compose, ktx and savedstate groups.
     */
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_author=0x7f140759;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_isOpenSource=0x7f14075a;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_libraryArtifactId=0x7f14075b;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_libraryDescription=0x7f14075c;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_libraryName=0x7f14075d;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_libraryVersion=0x7f14075e;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_libraryWebsite=0x7f14075f;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_licenseId=0x7f140760;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_licenseIds=0x7f140761;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_owner=0x7f140762;
    public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_repositoryLink=0x7f140763;
    /**
     * The loader, localbroadcastmanager and media groups each use the eleven suffixes in the same
     * order, so each spans eleven ids: loader 0x764 to 0x76e, localbroadcastmanager 0x76f to
     * 0x779, media 0x77a to 0x784. A field's id is then the group's first id plus the suffix
     * position. Example: loader licenseId is position 7 counting from 0, and 0x764 + 7 = 0x76b.
     */
    public static final int library_androidx_loader__loader_author=0x7f140764;
    public static final int library_androidx_loader__loader_isOpenSource=0x7f140765;
    public static final int library_androidx_loader__loader_libraryArtifactId=0x7f140766;
    public static final int library_androidx_loader__loader_libraryDescription=0x7f140767;
    public static final int library_androidx_loader__loader_libraryName=0x7f140768;
    public static final int library_androidx_loader__loader_libraryVersion=0x7f140769;
    public static final int library_androidx_loader__loader_libraryWebsite=0x7f14076a;
    public static final int library_androidx_loader__loader_licenseId=0x7f14076b;
    public static final int library_androidx_loader__loader_licenseIds=0x7f14076c;
    public static final int library_androidx_loader__loader_owner=0x7f14076d;
    public static final int library_androidx_loader__loader_repositoryLink=0x7f14076e;
    public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_author=0x7f14076f;
    public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_isOpenSource=0x7f140770;
    public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_libraryArtifactId=0x7f140771;
    public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_libraryDescription=0x7f140772;
    public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_libraryName=0x7f140773;
    public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_libraryVersion=0x7f140774;
    public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_libraryWebsite=0x7f140775;
    public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_licenseId=0x7f140776;
    public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_licenseIds=0x7f140777;
    public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_owner=0x7f140778;
    public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_repositoryLink=0x7f140779;
    public static final int library_androidx_media__media_author=0x7f14077a;
    public static final int library_androidx_media__media_isOpenSource=0x7f14077b;
    public static final int library_androidx_media__media_libraryArtifactId=0x7f14077c;
    public static final int library_androidx_media__media_libraryDescription=0x7f14077d;
    public static final int library_androidx_media__media_libraryName=0x7f14077e;
    public static final int library_androidx_media__media_libraryVersion=0x7f14077f;
    public static final int library_androidx_media__media_libraryWebsite=0x7f140780;
    public static final int library_androidx_media__media_licenseId=0x7f140781;
    public static final int library_androidx_media__media_licenseIds=0x7f140782;
    public static final int library_androidx_media__media_owner=0x7f140783;
    public static final int library_androidx_media__media_repositoryLink=0x7f140784;
    /**
     * The multidex group has ten fields, 0x785 to 0x78e. Its libraryVersion (0x78a) is followed
     * directly by licenseId (0x78b), so the eleven-step offsets of the neighbouring groups do not
     * hold here. Read each id from its own field.
     */
    public static final int library_androidx_multidex__multidex_author=0x7f140785;
    public static final int library_androidx_multidex__multidex_isOpenSource=0x7f140786;
    public static final int library_androidx_multidex__multidex_libraryArtifactId=0x7f140787;
    public static final int library_androidx_multidex__multidex_libraryDescription=0x7f140788;
    public static final int library_androidx_multidex__multidex_libraryName=0x7f140789;
    public static final int library_androidx_multidex__multidex_libraryVersion=0x7f14078a;
    public static final int library_androidx_multidex__multidex_licenseId=0x7f14078b;
    public static final int library_androidx_multidex__multidex_licenseIds=0x7f14078c;
    public static final int library_androidx_multidex__multidex_owner=0x7f14078d;
    public static final int library_androidx_multidex__multidex_repositoryLink=0x7f14078e;
    /**
     * navigation common_author (0x78f) and common_isOpenSource (0x790) come before the common_ktx_
     * group (0x791 to 0x79b), and the other common fields resume at libraryArtifactId (0x79c).
     * compose (0x7a5 to 0x7af) follows because "common" sorts below "compose" ('m' below 'p').
     */
    public static final int library_androidx_navigation__navigation_common_author=0x7f14078f;
    public static final int library_androidx_navigation__navigation_common_isOpenSource=0x7f140790;
    public static final int library_androidx_navigation__navigation_common_ktx_author=0x7f140791;
    public static final int library_androidx_navigation__navigation_common_ktx_isOpenSource=0x7f140792;
    public static final int library_androidx_navigation__navigation_common_ktx_libraryArtifactId=0x7f140793;
    public static final int library_androidx_navigation__navigation_common_ktx_libraryDescription=0x7f140794;
    public static final int library_androidx_navigation__navigation_common_ktx_libraryName=0x7f140795;
    public static final int library_androidx_navigation__navigation_common_ktx_libraryVersion=0x7f140796;
    public static final int library_androidx_navigation__navigation_common_ktx_libraryWebsite=0x7f140797;
    public static final int library_androidx_navigation__navigation_common_ktx_licenseId=0x7f140798;
    public static final int library_androidx_navigation__navigation_common_ktx_licenseIds=0x7f140799;
    public static final int library_androidx_navigation__navigation_common_ktx_owner=0x7f14079a;
    public static final int library_androidx_navigation__navigation_common_ktx_repositoryLink=0x7f14079b;
    public static final int library_androidx_navigation__navigation_common_libraryArtifactId=0x7f14079c;
    public static final int library_androidx_navigation__navigation_common_libraryDescription=0x7f14079d;
    public static final int library_androidx_navigation__navigation_common_libraryName=0x7f14079e;
    public static final int library_androidx_navigation__navigation_common_libraryVersion=0x7f14079f;
    public static final int library_androidx_navigation__navigation_common_libraryWebsite=0x7f1407a0;
    public static final int library_androidx_navigation__navigation_common_licenseId=0x7f1407a1;
    public static final int library_androidx_navigation__navigation_common_licenseIds=0x7f1407a2;
    public static final int library_androidx_navigation__navigation_common_owner=0x7f1407a3;
    public static final int library_androidx_navigation__navigation_common_repositoryLink=0x7f1407a4;
    public static final int library_androidx_navigation__navigation_compose_author=0x7f1407a5;
    public static final int library_androidx_navigation__navigation_compose_isOpenSource=0x7f1407a6;
    public static final int library_androidx_navigation__navigation_compose_libraryArtifactId=0x7f1407a7;
    public static final int library_androidx_navigation__navigation_compose_libraryDescription=0x7f1407a8;
    public static final int library_androidx_navigation__navigation_compose_libraryName=0x7f1407a9;
    public static final int library_androidx_navigation__navigation_compose_libraryVersion=0x7f1407aa;
    public static final int library_androidx_navigation__navigation_compose_libraryWebsite=0x7f1407ab;
    public static final int library_androidx_navigation__navigation_compose_licenseId=0x7f1407ac;
    public static final int library_androidx_navigation__navigation_compose_licenseIds=0x7f1407ad;
    public static final int library_androidx_navigation__navigation_compose_owner=0x7f1407ae;
    public static final int library_androidx_navigation__navigation_compose_repositoryLink=0x7f1407af;
    /**
     * The fragment names repeat the same split: author 0x7b0 and isOpenSource 0x7b1, then the
     * fragment_ktx_ group 0x7b2 to 0x7bc, then the other fragment fields 0x7bd to 0x7c5.
     * Twenty-two ids in all.
     */
    public static final int library_androidx_navigation__navigation_fragment_author=0x7f1407b0;
    public static final int library_androidx_navigation__navigation_fragment_isOpenSource=0x7f1407b1;
    public static final int library_androidx_navigation__navigation_fragment_ktx_author=0x7f1407b2;
    public static final int library_androidx_navigation__navigation_fragment_ktx_isOpenSource=0x7f1407b3;
    public static final int library_androidx_navigation__navigation_fragment_ktx_libraryArtifactId=0x7f1407b4;
    public static final int library_androidx_navigation__navigation_fragment_ktx_libraryDescription=0x7f1407b5;
    public static final int library_androidx_navigation__navigation_fragment_ktx_libraryName=0x7f1407b6;
    public static final int library_androidx_navigation__navigation_fragment_ktx_libraryVersion=0x7f1407b7;
    public static final int library_androidx_navigation__navigation_fragment_ktx_libraryWebsite=0x7f1407b8;
    public static final int library_androidx_navigation__navigation_fragment_ktx_licenseId=0x7f1407b9;
    public static final int library_androidx_navigation__navigation_fragment_ktx_licenseIds=0x7f1407ba;
    public static final int library_androidx_navigation__navigation_fragment_ktx_owner=0x7f1407bb;
    public static final int library_androidx_navigation__navigation_fragment_ktx_repositoryLink=0x7f1407bc;
    public static final int library_androidx_navigation__navigation_fragment_libraryArtifactId=0x7f1407bd;
    public static final int library_androidx_navigation__navigation_fragment_libraryDescription=0x7f1407be;
    public static final int library_androidx_navigation__navigation_fragment_libraryName=0x7f1407bf;
    public static final int library_androidx_navigation__navigation_fragment_libraryVersion=0x7f1407c0;
    public static final int library_androidx_navigation__navigation_fragment_libraryWebsite=0x7f1407c1;
    public static final int library_androidx_navigation__navigation_fragment_licenseId=0x7f1407c2;
    public static final int library_androidx_navigation__navigation_fragment_licenseIds=0x7f1407c3;
    public static final int library_androidx_navigation__navigation_fragment_owner=0x7f1407c4;
    public static final int library_androidx_navigation__navigation_fragment_repositoryLink=0x7f1407c5;
    /**
     * The runtime names use the same layout over 0x7c6 to 0x7db, twenty-two ids. This closes the
     * navigation fields, which started at 0x78f, so the five navigation artifacts span 77 ids.
     */
    public static final int library_androidx_navigation__navigation_runtime_author=0x7f1407c6;
    public static final int library_androidx_navigation__navigation_runtime_isOpenSource=0x7f1407c7;
    public static final int library_androidx_navigation__navigation_runtime_ktx_author=0x7f1407c8;
    public static final int library_androidx_navigation__navigation_runtime_ktx_isOpenSource=0x7f1407c9;
    public static final int library_androidx_navigation__navigation_runtime_ktx_libraryArtifactId=0x7f1407ca;
    public static final int library_androidx_navigation__navigation_runtime_ktx_libraryDescription=0x7f1407cb;
    public static final int library_androidx_navigation__navigation_runtime_ktx_libraryName=0x7f1407cc;
    public static final int library_androidx_navigation__navigation_runtime_ktx_libraryVersion=0x7f1407cd;
    public static final int library_androidx_navigation__navigation_runtime_ktx_libraryWebsite=0x7f1407ce;
    public static final int library_androidx_navigation__navigation_runtime_ktx_licenseId=0x7f1407cf;
    public static final int library_androidx_navigation__navigation_runtime_ktx_licenseIds=0x7f1407d0;
    public static final int library_androidx_navigation__navigation_runtime_ktx_owner=0x7f1407d1;
    public static final int library_androidx_navigation__navigation_runtime_ktx_repositoryLink=0x7f1407d2;
    public static final int library_androidx_navigation__navigation_runtime_libraryArtifactId=0x7f1407d3;
    public static final int library_androidx_navigation__navigation_runtime_libraryDescription=0x7f1407d4;
    public static final int library_androidx_navigation__navigation_runtime_libraryName=0x7f1407d5;
    public static final int library_androidx_navigation__navigation_runtime_libraryVersion=0x7f1407d6;
    public static final int library_androidx_navigation__navigation_runtime_libraryWebsite=0x7f1407d7;
    public static final int library_androidx_navigation__navigation_runtime_licenseId=0x7f1407d8;
    public static final int library_androidx_navigation__navigation_runtime_licenseIds=0x7f1407d9;
    public static final int library_androidx_navigation__navigation_runtime_owner=0x7f1407da;
    public static final int library_androidx_navigation__navigation_runtime_repositoryLink=0x7f1407db;
    /**
     * The print group starts at 0x7dc, which is entry 2012 and the decimal value 2132019164. It
     * takes eleven ids through 0x7e6. It follows navigation because 'n' sorts below 'p'.
     */
    public static final int library_androidx_print__print_author=0x7f1407dc;
    public static final int library_androidx_print__print_isOpenSource=0x7f1407dd;
    public static final int library_androidx_print__print_libraryArtifactId=0x7f1407de;
    public static final int library_androidx_print__print_libraryDescription=0x7f1407df;
    public static final int library_androidx_print__print_libraryName=0x7f1407e0;
    public static final int library_androidx_print__print_libraryVersion=0x7f1407e1;
    public static final int library_androidx_print__print_libraryWebsite=0x7f1407e2;
    public static final int library_androidx_print__print_licenseId=0x7f1407e3;
    public static final int library_androidx_print__print_licenseIds=0x7f1407e4;
    public static final int library_androidx_print__print_owner=0x7f1407e5;
    public static final int library_androidx_print__print_repositoryLink=0x7f1407e6;
    /**
     * The recyclerview group (0x7e7 to 0x7f1) and the resourceinspection group (0x7f2 to 0x7fc)
     * each take eleven ids. "rec" sorts below "res" because 'c' is below 's'.
     */
    public static final int library_androidx_recyclerview__recyclerview_author=0x7f1407e7;
    public static final int library_androidx_recyclerview__recyclerview_isOpenSource=0x7f1407e8;
    public static final int library_androidx_recyclerview__recyclerview_libraryArtifactId=0x7f1407e9;
    public static final int library_androidx_recyclerview__recyclerview_libraryDescription=0x7f1407ea;
    public static final int library_androidx_recyclerview__recyclerview_libraryName=0x7f1407eb;
    public static final int library_androidx_recyclerview__recyclerview_libraryVersion=0x7f1407ec;
    public static final int library_androidx_recyclerview__recyclerview_libraryWebsite=0x7f1407ed;
    public static final int library_androidx_recyclerview__recyclerview_licenseId=0x7f1407ee;
    public static final int library_androidx_recyclerview__recyclerview_licenseIds=0x7f1407ef;
    public static final int library_androidx_recyclerview__recyclerview_owner=0x7f1407f0;
    public static final int library_androidx_recyclerview__recyclerview_repositoryLink=0x7f1407f1;
    public static final int library_androidx_resourceinspection__resourceinspection_annotation_author=0x7f1407f2;
    public static final int library_androidx_resourceinspection__resourceinspection_annotation_isOpenSource=0x7f1407f3;
    public static final int library_androidx_resourceinspection__resourceinspection_annotation_libraryArtifactId=0x7f1407f4;
    public static final int library_androidx_resourceinspection__resourceinspection_annotation_libraryDescription=0x7f1407f5;
    public static final int library_androidx_resourceinspection__resourceinspection_annotation_libraryName=0x7f1407f6;
    public static final int library_androidx_resourceinspection__resourceinspection_annotation_libraryVersion=0x7f1407f7;
    public static final int library_androidx_resourceinspection__resourceinspection_annotation_libraryWebsite=0x7f1407f8;
    public static final int library_androidx_resourceinspection__resourceinspection_annotation_licenseId=0x7f1407f9;
    public static final int library_androidx_resourceinspection__resourceinspection_annotation_licenseIds=0x7f1407fa;
    public static final int library_androidx_resourceinspection__resourceinspection_annotation_owner=0x7f1407fb;
    public static final int library_androidx_resourceinspection__resourceinspection_annotation_repositoryLink=0x7f1407fc;
    /**
     * The savedstate group has author 0x7fd and isOpenSource 0x7fe, then its ktx_ group 0x7ff to
     * 0x809, then the rest 0x80a to 0x812. The step from 0x7ff to 0x800 is an ordinary +1 carry.
     * The entry field is sixteen bits wide, so the type byte 0x14 is unchanged.
     */
    public static final int library_androidx_savedstate__savedstate_author=0x7f1407fd;
    public static final int library_androidx_savedstate__savedstate_isOpenSource=0x7f1407fe;
    public static final int library_androidx_savedstate__savedstate_ktx_author=0x7f1407ff;
    public static final int library_androidx_savedstate__savedstate_ktx_isOpenSource=0x7f140800;
    public static final int library_androidx_savedstate__savedstate_ktx_libraryArtifactId=0x7f140801;
    public static final int library_androidx_savedstate__savedstate_ktx_libraryDescription=0x7f140802;
    public static final int library_androidx_savedstate__savedstate_ktx_libraryName=0x7f140803;
    public static final int library_androidx_savedstate__savedstate_ktx_libraryVersion=0x7f140804;
    public static final int library_androidx_savedstate__savedstate_ktx_libraryWebsite=0x7f140805;
    public static final int library_androidx_savedstate__savedstate_ktx_licenseId=0x7f140806;
    public static final int library_androidx_savedstate__savedstate_ktx_licenseIds=0x7f140807;
    public static final int library_androidx_savedstate__savedstate_ktx_owner=0x7f140808;
    public static final int library_androidx_savedstate__savedstate_ktx_repositoryLink=0x7f140809;
    public static final int library_androidx_savedstate__savedstate_libraryArtifactId=0x7f14080a;
    public static final int library_androidx_savedstate__savedstate_libraryDescription=0x7f14080b;
    public static final int library_androidx_savedstate__savedstate_libraryName=0x7f14080c;
    public static final int library_androidx_savedstate__savedstate_libraryVersion=0x7f14080d;
    public static final int library_androidx_savedstate__savedstate_libraryWebsite=0x7f14080e;
    public static final int library_androidx_savedstate__savedstate_licenseId=0x7f14080f;
    public static final int library_androidx_savedstate__savedstate_licenseIds=0x7f140810;
    public static final int library_androidx_savedstate__savedstate_owner=0x7f140811;
    public static final int library_androidx_savedstate__savedstate_repositoryLink=0x7f140812;
    /**
     * The security_crypto group (0x813 to 0x81d) and the slidingpanelayout group (0x81e to 0x828)
     * take eleven ids each. "se" sorts below "sl" because 'e' is below 'l'.
     */
    public static final int library_androidx_security__security_crypto_author=0x7f140813;
    public static final int library_androidx_security__security_crypto_isOpenSource=0x7f140814;
    public static final int library_androidx_security__security_crypto_libraryArtifactId=0x7f140815;
    public static final int library_androidx_security__security_crypto_libraryDescription=0x7f140816;
    public static final int library_androidx_security__security_crypto_libraryName=0x7f140817;
    public static final int library_androidx_security__security_crypto_libraryVersion=0x7f140818;
    public static final int library_androidx_security__security_crypto_libraryWebsite=0x7f140819;
    public static final int library_androidx_security__security_crypto_licenseId=0x7f14081a;
    public static final int library_androidx_security__security_crypto_licenseIds=0x7f14081b;
    public static final int library_androidx_security__security_crypto_owner=0x7f14081c;
    public static final int library_androidx_security__security_crypto_repositoryLink=0x7f14081d;
    public static final int library_androidx_slidingpanelayout__slidingpanelayout_author=0x7f14081e;
    public static final int library_androidx_slidingpanelayout__slidingpanelayout_isOpenSource=0x7f14081f;
    public static final int library_androidx_slidingpanelayout__slidingpanelayout_libraryArtifactId=0x7f140820;
    public static final int library_androidx_slidingpanelayout__slidingpanelayout_libraryDescription=0x7f140821;
    public static final int library_androidx_slidingpanelayout__slidingpanelayout_libraryName=0x7f140822;
    public static final int library_androidx_slidingpanelayout__slidingpanelayout_libraryVersion=0x7f140823;
    public static final int library_androidx_slidingpanelayout__slidingpanelayout_libraryWebsite=0x7f140824;
    public static final int library_androidx_slidingpanelayout__slidingpanelayout_licenseId=0x7f140825;
    public static final int library_androidx_slidingpanelayout__slidingpanelayout_licenseIds=0x7f140826;
    public static final int library_androidx_slidingpanelayout__slidingpanelayout_owner=0x7f140827;
    public static final int library_androidx_slidingpanelayout__slidingpanelayout_repositoryLink=0x7f140828;
    /**
     * The startup_runtime fields here are author, isOpenSource, libraryArtifactId and
     * libraryDescription. They take 0x829 to 0x82c, the last four ids of this block, in the usual
     * suffix order.
     */
    public static final int library_androidx_startup__startup_runtime_author=0x7f140829;
    public static final int library_androidx_startup__startup_runtime_isOpenSource=0x7f14082a;
    public static final int library_androidx_startup__startup_runtime_libraryArtifactId=0x7f14082b;
    public static final int library_androidx_startup__startup_runtime_libraryDescription=0x7f14082c;

    // Integer IDs for the third-party library metadata strings, from Firebase datatransport through
    // Retrofit.
    /**
     * The id sequence runs in name order, not file order. The four datatransport entries at the
     * end of this block hold 2132019757 to 2132019760, just below this one. Sorted by name,
     * libraryArtifactId, libraryDescription, libraryName and libraryVersion all come before
     * licenseId, so this id is the fifth in the group.
     */
    public static final int library_com_google_firebase__firebase_datatransport_licenseId = 2132019761;
    /**
     * licenseIds (2132019762) follows licenseId by the prefix rule. It closes a six-field
     * datatransport group with ids 2132019757 to 2132019762: libraryArtifactId,
     * libraryDescription, libraryName, libraryVersion, licenseId and licenseIds.
     */
    public static final int library_com_google_firebase__firebase_datatransport_licenseIds = 2132019762;
    /**
     * encoders_json_ (2132019763 to 2132019768) sorts before the plain encoders_ fields
     * (2132019769 to 2132019774) because 'j' is below the 'l' of libraryArtifactId.
     * encoders_proto_ (2132019775 to 2132019780) comes next, since 'l' is below 'p'. Each of these
     * three groups has the same six suffixes as the datatransport group.
     */
    public static final int library_com_google_firebase__firebase_encoders_json_libraryArtifactId = 2132019763;
    public static final int library_com_google_firebase__firebase_encoders_json_libraryDescription = 2132019764;
    public static final int library_com_google_firebase__firebase_encoders_json_libraryName = 2132019765;
    public static final int library_com_google_firebase__firebase_encoders_json_libraryVersion = 2132019766;
    public static final int library_com_google_firebase__firebase_encoders_json_licenseId = 2132019767;
    public static final int library_com_google_firebase__firebase_encoders_json_licenseIds = 2132019768;
    public static final int library_com_google_firebase__firebase_encoders_libraryArtifactId = 2132019769;
    public static final int library_com_google_firebase__firebase_encoders_libraryDescription = 2132019770;
    public static final int library_com_google_firebase__firebase_encoders_libraryName = 2132019771;
    public static final int library_com_google_firebase__firebase_encoders_libraryVersion = 2132019772;
    public static final int library_com_google_firebase__firebase_encoders_licenseId = 2132019773;
    public static final int library_com_google_firebase__firebase_encoders_licenseIds = 2132019774;
    public static final int library_com_google_firebase__firebase_encoders_proto_libraryArtifactId = 2132019775;
    public static final int library_com_google_firebase__firebase_encoders_proto_libraryDescription = 2132019776;
    public static final int library_com_google_firebase__firebase_encoders_proto_libraryName = 2132019777;
    public static final int library_com_google_firebase__firebase_encoders_proto_libraryVersion = 2132019778;
    public static final int library_com_google_firebase__firebase_encoders_proto_licenseId = 2132019779;
    public static final int library_com_google_firebase__firebase_encoders_proto_licenseIds = 2132019780;
    /**
     * iid_interop (2132019781 to 2132019786) precedes the installations names because "ii" sorts
     * below "in". installations_interop (2132019787 to 2132019792) precedes
     * installations_isOpenSource (2132019793) because, after "installations_i", 'n' is below 's'.
     */
    public static final int library_com_google_firebase__firebase_iid_interop_libraryArtifactId = 2132019781;
    public static final int library_com_google_firebase__firebase_iid_interop_libraryDescription = 2132019782;
    public static final int library_com_google_firebase__firebase_iid_interop_libraryName = 2132019783;
    public static final int library_com_google_firebase__firebase_iid_interop_libraryVersion = 2132019784;
    public static final int library_com_google_firebase__firebase_iid_interop_licenseId = 2132019785;
    public static final int library_com_google_firebase__firebase_iid_interop_licenseIds = 2132019786;
    public static final int library_com_google_firebase__firebase_installations_interop_libraryArtifactId = 2132019787;
    public static final int library_com_google_firebase__firebase_installations_interop_libraryDescription = 2132019788;
    public static final int library_com_google_firebase__firebase_installations_interop_libraryName = 2132019789;
    public static final int library_com_google_firebase__firebase_installations_interop_libraryVersion = 2132019790;
    public static final int library_com_google_firebase__firebase_installations_interop_licenseId = 2132019791;
    public static final int library_com_google_firebase__firebase_installations_interop_licenseIds = 2132019792;
    /**
     * The installations group has eight fields, 2132019793 to 2132019800. Besides the six common
     * suffixes it has isOpenSource at the front and repositoryLink at the end, so its offsets
     * differ from the six-field interop group above.
     */
    public static final int library_com_google_firebase__firebase_installations_isOpenSource = 2132019793;
    public static final int library_com_google_firebase__firebase_installations_libraryArtifactId = 2132019794;
    public static final int library_com_google_firebase__firebase_installations_libraryDescription = 2132019795;
    public static final int library_com_google_firebase__firebase_installations_libraryName = 2132019796;
    public static final int library_com_google_firebase__firebase_installations_libraryVersion = 2132019797;
    public static final int library_com_google_firebase__firebase_installations_licenseId = 2132019798;
    public static final int library_com_google_firebase__firebase_installations_licenseIds = 2132019799;
    public static final int library_com_google_firebase__firebase_installations_repositoryLink = 2132019800;
    /**
     * measurement_connector (2132019801 to 2132019806) precedes messaging (2132019807 to
     * 2132019814) because, after "me", 'a' is below 's'. messaging has the same eight-field layout
     * as installations.
     */
    public static final int library_com_google_firebase__firebase_measurement_connector_libraryArtifactId = 2132019801;
    public static final int library_com_google_firebase__firebase_measurement_connector_libraryDescription = 2132019802;
    public static final int library_com_google_firebase__firebase_measurement_connector_libraryName = 2132019803;
    public static final int library_com_google_firebase__firebase_measurement_connector_libraryVersion = 2132019804;
    public static final int library_com_google_firebase__firebase_measurement_connector_licenseId = 2132019805;
    public static final int library_com_google_firebase__firebase_measurement_connector_licenseIds = 2132019806;
    public static final int library_com_google_firebase__firebase_messaging_isOpenSource = 2132019807;
    public static final int library_com_google_firebase__firebase_messaging_libraryArtifactId = 2132019808;
    public static final int library_com_google_firebase__firebase_messaging_libraryDescription = 2132019809;
    public static final int library_com_google_firebase__firebase_messaging_libraryName = 2132019810;
    public static final int library_com_google_firebase__firebase_messaging_libraryVersion = 2132019811;
    public static final int library_com_google_firebase__firebase_messaging_licenseId = 2132019812;
    public static final int library_com_google_firebase__firebase_messaging_licenseIds = 2132019813;
    public static final int library_com_google_firebase__firebase_messaging_repositoryLink = 2132019814;
    /**
     * The listenablefuture group takes nine ids, 2132019815 to 2132019823. authorWebsite
     * (2132019816) sits right after author by the prefix rule, ahead of libraryArtifactId. This is
     * the only authorWebsite field in this block.
     */
    public static final int library_com_google_guava__listenablefuture_author = 2132019815;
    public static final int library_com_google_guava__listenablefuture_authorWebsite = 2132019816;
    public static final int library_com_google_guava__listenablefuture_libraryArtifactId = 2132019817;
    public static final int library_com_google_guava__listenablefuture_libraryDescription = 2132019818;
    public static final int library_com_google_guava__listenablefuture_libraryName = 2132019819;
    public static final int library_com_google_guava__listenablefuture_libraryVersion = 2132019820;
    public static final int library_com_google_guava__listenablefuture_licenseId = 2132019821;
    public static final int library_com_google_guava__listenablefuture_licenseIds = 2132019822;
    public static final int library_com_google_guava__listenablefuture_owner = 2132019823;
    /**
     * The adapterdelegates3 group (2132019824 to 2132019834) follows the com_google_ names because
     * 'g' sorts below 'h'. It returns to the full eleven-suffix layout, with author first and
     * repositoryLink last.
     */
    public static final int library_com_hannesdorfmann__adapterdelegates3_author = 2132019824;
    public static final int library_com_hannesdorfmann__adapterdelegates3_isOpenSource = 2132019825;
    public static final int library_com_hannesdorfmann__adapterdelegates3_libraryArtifactId = 2132019826;
    public static final int library_com_hannesdorfmann__adapterdelegates3_libraryDescription = 2132019827;
    public static final int library_com_hannesdorfmann__adapterdelegates3_libraryName = 2132019828;
    public static final int library_com_hannesdorfmann__adapterdelegates3_libraryVersion = 2132019829;
    public static final int library_com_hannesdorfmann__adapterdelegates3_libraryWebsite = 2132019830;
    public static final int library_com_hannesdorfmann__adapterdelegates3_licenseId = 2132019831;
    public static final int library_com_hannesdorfmann__adapterdelegates3_licenseIds = 2132019832;
    public static final int library_com_hannesdorfmann__adapterdelegates3_owner = 2132019833;
    public static final int library_com_hannesdorfmann__adapterdelegates3_repositoryLink = 2132019834;
    /**
     * The rxbinding group (2132019835 to 2132019845) and the timber group (2132019846 to
     * 2132019856) share one com_ prefix. rxbinding comes first because 'r' is below 't', and each
     * takes eleven ids.
     */
    public static final int library_com_jakewharton_rxbinding__rxbinding_author = 2132019835;
    public static final int library_com_jakewharton_rxbinding__rxbinding_isOpenSource = 2132019836;
    public static final int library_com_jakewharton_rxbinding__rxbinding_libraryArtifactId = 2132019837;
    public static final int library_com_jakewharton_rxbinding__rxbinding_libraryDescription = 2132019838;
    public static final int library_com_jakewharton_rxbinding__rxbinding_libraryName = 2132019839;
    public static final int library_com_jakewharton_rxbinding__rxbinding_libraryVersion = 2132019840;
    public static final int library_com_jakewharton_rxbinding__rxbinding_libraryWebsite = 2132019841;
    public static final int library_com_jakewharton_rxbinding__rxbinding_licenseId = 2132019842;
    public static final int library_com_jakewharton_rxbinding__rxbinding_licenseIds = 2132019843;
    public static final int library_com_jakewharton_rxbinding__rxbinding_owner = 2132019844;
    public static final int library_com_jakewharton_rxbinding__rxbinding_repositoryLink = 2132019845;
    public static final int library_com_jakewharton_timber__timber_author = 2132019846;
    public static final int library_com_jakewharton_timber__timber_isOpenSource = 2132019847;
    public static final int library_com_jakewharton_timber__timber_libraryArtifactId = 2132019848;
    public static final int library_com_jakewharton_timber__timber_libraryDescription = 2132019849;
    public static final int library_com_jakewharton_timber__timber_libraryName = 2132019850;
    public static final int library_com_jakewharton_timber__timber_libraryVersion = 2132019851;
    public static final int library_com_jakewharton_timber__timber_libraryWebsite = 2132019852;
    public static final int library_com_jakewharton_timber__timber_licenseId = 2132019853;
    public static final int library_com_jakewharton_timber__timber_licenseIds = 2132019854;
    public static final int library_com_jakewharton_timber__timber_owner = 2132019855;
    public static final int library_com_jakewharton_timber__timber_repositoryLink = 2132019856;
    /**
     * The aboutlibraries_core group (2132019857 to 2132019867) precedes the fastadapter group
     * (2132019868 to 2132019878) under their shared prefix, because 'a' is below 'f'. Each uses
     * the eleven-suffix layout.
     */
    public static final int library_com_mikepenz__aboutlibraries_core_author = 2132019857;
    public static final int library_com_mikepenz__aboutlibraries_core_isOpenSource = 2132019858;
    public static final int library_com_mikepenz__aboutlibraries_core_libraryArtifactId = 2132019859;
    public static final int library_com_mikepenz__aboutlibraries_core_libraryDescription = 2132019860;
    public static final int library_com_mikepenz__aboutlibraries_core_libraryName = 2132019861;
    public static final int library_com_mikepenz__aboutlibraries_core_libraryVersion = 2132019862;
    public static final int library_com_mikepenz__aboutlibraries_core_libraryWebsite = 2132019863;
    public static final int library_com_mikepenz__aboutlibraries_core_licenseId = 2132019864;
    public static final int library_com_mikepenz__aboutlibraries_core_licenseIds = 2132019865;
    public static final int library_com_mikepenz__aboutlibraries_core_owner = 2132019866;
    public static final int library_com_mikepenz__aboutlibraries_core_repositoryLink = 2132019867;
    public static final int library_com_mikepenz__fastadapter_author = 2132019868;
    public static final int library_com_mikepenz__fastadapter_isOpenSource = 2132019869;
    public static final int library_com_mikepenz__fastadapter_libraryArtifactId = 2132019870;
    public static final int library_com_mikepenz__fastadapter_libraryDescription = 2132019871;
    public static final int library_com_mikepenz__fastadapter_libraryName = 2132019872;
    public static final int library_com_mikepenz__fastadapter_libraryVersion = 2132019873;
    public static final int library_com_mikepenz__fastadapter_libraryWebsite = 2132019874;
    public static final int library_com_mikepenz__fastadapter_licenseId = 2132019875;
    public static final int library_com_mikepenz__fastadapter_licenseIds = 2132019876;
    public static final int library_com_mikepenz__fastadapter_owner = 2132019877;
    public static final int library_com_mikepenz__fastadapter_repositoryLink = 2132019878;
    /**
     * The smarttablayout group (2132019879 to 2132019889) has the artifact segment "library". This
     * yields names such as smarttablayout__library_libraryName, where "library" appears twice with
     * different roles.
     */
    public static final int library_com_ogaclejapan_smarttablayout__library_author = 2132019879;
    public static final int library_com_ogaclejapan_smarttablayout__library_isOpenSource = 2132019880;
    public static final int library_com_ogaclejapan_smarttablayout__library_libraryArtifactId = 2132019881;
    public static final int library_com_ogaclejapan_smarttablayout__library_libraryDescription = 2132019882;
    public static final int library_com_ogaclejapan_smarttablayout__library_libraryName = 2132019883;
    public static final int library_com_ogaclejapan_smarttablayout__library_libraryVersion = 2132019884;
    public static final int library_com_ogaclejapan_smarttablayout__library_libraryWebsite = 2132019885;
    public static final int library_com_ogaclejapan_smarttablayout__library_licenseId = 2132019886;
    public static final int library_com_ogaclejapan_smarttablayout__library_licenseIds = 2132019887;
    public static final int library_com_ogaclejapan_smarttablayout__library_owner = 2132019888;
    public static final int library_com_ogaclejapan_smarttablayout__library_repositoryLink = 2132019889;
    /**
     * Three groups under one com_ prefix follow in the order aes_crypto (2132019890 to
     * 2132019900), rootbeer_lib (2132019901 to 2132019911) and secure_preferences_lib (2132019912
     * to 2132019922): 'a' below 'r' below 's'. Eleven ids each.
     */
    public static final int library_com_scottyab__aes_crypto_author = 2132019890;
    public static final int library_com_scottyab__aes_crypto_isOpenSource = 2132019891;
    public static final int library_com_scottyab__aes_crypto_libraryArtifactId = 2132019892;
    public static final int library_com_scottyab__aes_crypto_libraryDescription = 2132019893;
    public static final int library_com_scottyab__aes_crypto_libraryName = 2132019894;
    public static final int library_com_scottyab__aes_crypto_libraryVersion = 2132019895;
    public static final int library_com_scottyab__aes_crypto_libraryWebsite = 2132019896;
    public static final int library_com_scottyab__aes_crypto_licenseId = 2132019897;
    public static final int library_com_scottyab__aes_crypto_licenseIds = 2132019898;
    public static final int library_com_scottyab__aes_crypto_owner = 2132019899;
    public static final int library_com_scottyab__aes_crypto_repositoryLink = 2132019900;
    public static final int library_com_scottyab__rootbeer_lib_author = 2132019901;
    public static final int library_com_scottyab__rootbeer_lib_isOpenSource = 2132019902;
    public static final int library_com_scottyab__rootbeer_lib_libraryArtifactId = 2132019903;
    public static final int library_com_scottyab__rootbeer_lib_libraryDescription = 2132019904;
    public static final int library_com_scottyab__rootbeer_lib_libraryName = 2132019905;
    public static final int library_com_scottyab__rootbeer_lib_libraryVersion = 2132019906;
    public static final int library_com_scottyab__rootbeer_lib_libraryWebsite = 2132019907;
    public static final int library_com_scottyab__rootbeer_lib_licenseId = 2132019908;
    public static final int library_com_scottyab__rootbeer_lib_licenseIds = 2132019909;
    public static final int library_com_scottyab__rootbeer_lib_owner = 2132019910;
    public static final int library_com_scottyab__rootbeer_lib_repositoryLink = 2132019911;
    public static final int library_com_scottyab__secure_preferences_lib_author = 2132019912;
    public static final int library_com_scottyab__secure_preferences_lib_isOpenSource = 2132019913;
    public static final int library_com_scottyab__secure_preferences_lib_libraryArtifactId = 2132019914;
    public static final int library_com_scottyab__secure_preferences_lib_libraryDescription = 2132019915;
    public static final int library_com_scottyab__secure_preferences_lib_libraryName = 2132019916;
    public static final int library_com_scottyab__secure_preferences_lib_libraryVersion = 2132019917;
    public static final int library_com_scottyab__secure_preferences_lib_libraryWebsite = 2132019918;
    public static final int library_com_scottyab__secure_preferences_lib_licenseId = 2132019919;
    public static final int library_com_scottyab__secure_preferences_lib_licenseIds = 2132019920;
    public static final int library_com_scottyab__secure_preferences_lib_owner = 2132019921;
    public static final int library_com_scottyab__secure_preferences_lib_repositoryLink = 2132019922;
    /**
     * logging_interceptor (2132019923 to 2132019933) precedes the okhttp names because 'l' is
     * below 'o'. It is the first of the okhttp3 artifacts here.
     */
    public static final int library_com_squareup_okhttp3__logging_interceptor_author = 2132019923;
    public static final int library_com_squareup_okhttp3__logging_interceptor_isOpenSource = 2132019924;
    public static final int library_com_squareup_okhttp3__logging_interceptor_libraryArtifactId = 2132019925;
    public static final int library_com_squareup_okhttp3__logging_interceptor_libraryDescription = 2132019926;
    public static final int library_com_squareup_okhttp3__logging_interceptor_libraryName = 2132019927;
    public static final int library_com_squareup_okhttp3__logging_interceptor_libraryVersion = 2132019928;
    public static final int library_com_squareup_okhttp3__logging_interceptor_libraryWebsite = 2132019929;
    public static final int library_com_squareup_okhttp3__logging_interceptor_licenseId = 2132019930;
    public static final int library_com_squareup_okhttp3__logging_interceptor_licenseIds = 2132019931;
    public static final int library_com_squareup_okhttp3__logging_interceptor_owner = 2132019932;
    public static final int library_com_squareup_okhttp3__logging_interceptor_repositoryLink = 2132019933;
    /**
     * okhttp_author (2132019934) precedes the whole okhttp_bom_ group (2132019935 to 2132019945),
     * and the other okhttp fields resume at isOpenSource (2132019946) through repositoryLink
     * (2132019955). Counting eleven from okhttp_author would therefore land inside the bom fields.
     */
    public static final int library_com_squareup_okhttp3__okhttp_author = 2132019934;
    public static final int library_com_squareup_okhttp3__okhttp_bom_author = 2132019935;
    public static final int library_com_squareup_okhttp3__okhttp_bom_isOpenSource = 2132019936;
    public static final int library_com_squareup_okhttp3__okhttp_bom_libraryArtifactId = 2132019937;
    public static final int library_com_squareup_okhttp3__okhttp_bom_libraryDescription = 2132019938;
    public static final int library_com_squareup_okhttp3__okhttp_bom_libraryName = 2132019939;
    public static final int library_com_squareup_okhttp3__okhttp_bom_libraryVersion = 2132019940;
    public static final int library_com_squareup_okhttp3__okhttp_bom_libraryWebsite = 2132019941;
    public static final int library_com_squareup_okhttp3__okhttp_bom_licenseId = 2132019942;
    public static final int library_com_squareup_okhttp3__okhttp_bom_licenseIds = 2132019943;
    public static final int library_com_squareup_okhttp3__okhttp_bom_owner = 2132019944;
    public static final int library_com_squareup_okhttp3__okhttp_bom_repositoryLink = 2132019945;
    public static final int library_com_squareup_okhttp3__okhttp_isOpenSource = 2132019946;
    public static final int library_com_squareup_okhttp3__okhttp_libraryArtifactId = 2132019947;
    public static final int library_com_squareup_okhttp3__okhttp_libraryDescription = 2132019948;
    public static final int library_com_squareup_okhttp3__okhttp_libraryName = 2132019949;
    public static final int library_com_squareup_okhttp3__okhttp_libraryVersion = 2132019950;
    public static final int library_com_squareup_okhttp3__okhttp_libraryWebsite = 2132019951;
    public static final int library_com_squareup_okhttp3__okhttp_licenseId = 2132019952;
    public static final int library_com_squareup_okhttp3__okhttp_licenseIds = 2132019953;
    public static final int library_com_squareup_okhttp3__okhttp_owner = 2132019954;
    public static final int library_com_squareup_okhttp3__okhttp_repositoryLink = 2132019955;
    /**
     * okio_author (2132019956) and okio_isOpenSource (2132019957) precede the okio_jvm_ group
     * (2132019958 to 2132019968) because 'i' sorts below 'j'. The other okio fields resume at
     * libraryArtifactId (2132019969) and end at repositoryLink (2132019977).
     */
    public static final int library_com_squareup_okio__okio_author = 2132019956;
    public static final int library_com_squareup_okio__okio_isOpenSource = 2132019957;
    public static final int library_com_squareup_okio__okio_jvm_author = 2132019958;
    public static final int library_com_squareup_okio__okio_jvm_isOpenSource = 2132019959;
    public static final int library_com_squareup_okio__okio_jvm_libraryArtifactId = 2132019960;
    public static final int library_com_squareup_okio__okio_jvm_libraryDescription = 2132019961;
    public static final int library_com_squareup_okio__okio_jvm_libraryName = 2132019962;
    public static final int library_com_squareup_okio__okio_jvm_libraryVersion = 2132019963;
    public static final int library_com_squareup_okio__okio_jvm_libraryWebsite = 2132019964;
    public static final int library_com_squareup_okio__okio_jvm_licenseId = 2132019965;
    public static final int library_com_squareup_okio__okio_jvm_licenseIds = 2132019966;
    public static final int library_com_squareup_okio__okio_jvm_owner = 2132019967;
    public static final int library_com_squareup_okio__okio_jvm_repositoryLink = 2132019968;
    public static final int library_com_squareup_okio__okio_libraryArtifactId = 2132019969;
    public static final int library_com_squareup_okio__okio_libraryDescription = 2132019970;
    public static final int library_com_squareup_okio__okio_libraryName = 2132019971;
    public static final int library_com_squareup_okio__okio_libraryVersion = 2132019972;
    public static final int library_com_squareup_okio__okio_libraryWebsite = 2132019973;
    public static final int library_com_squareup_okio__okio_licenseId = 2132019974;
    public static final int library_com_squareup_okio__okio_licenseIds = 2132019975;
    public static final int library_com_squareup_okio__okio_owner = 2132019976;
    public static final int library_com_squareup_okio__okio_repositoryLink = 2132019977;
    /**
     * The retrofit2 artifacts order as adapter_rxjava (2132019978 to 2132019988), converter_gson
     * (2132019989 to 2132019999) and retrofit (from 2132020000): 'a' below 'c' below 'r'.
     */
    public static final int library_com_squareup_retrofit2__adapter_rxjava_author = 2132019978;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_isOpenSource = 2132019979;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_libraryArtifactId = 2132019980;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_libraryDescription = 2132019981;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_libraryName = 2132019982;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_libraryVersion = 2132019983;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_libraryWebsite = 2132019984;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_licenseId = 2132019985;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_licenseIds = 2132019986;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_owner = 2132019987;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_repositoryLink = 2132019988;
    public static final int library_com_squareup_retrofit2__converter_gson_author = 2132019989;
    public static final int library_com_squareup_retrofit2__converter_gson_isOpenSource = 2132019990;
    public static final int library_com_squareup_retrofit2__converter_gson_libraryArtifactId = 2132019991;
    public static final int library_com_squareup_retrofit2__converter_gson_libraryDescription = 2132019992;
    public static final int library_com_squareup_retrofit2__converter_gson_libraryName = 2132019993;
    public static final int library_com_squareup_retrofit2__converter_gson_libraryVersion = 2132019994;
    public static final int library_com_squareup_retrofit2__converter_gson_libraryWebsite = 2132019995;
    public static final int library_com_squareup_retrofit2__converter_gson_licenseId = 2132019996;
    public static final int library_com_squareup_retrofit2__converter_gson_licenseIds = 2132019997;
    public static final int library_com_squareup_retrofit2__converter_gson_owner = 2132019998;
    public static final int library_com_squareup_retrofit2__converter_gson_repositoryLink = 2132019999;
    /**
     * 2132020000 is 0x7f140b20, entry 2848. The round decimal figure comes only from counting on
     * by one from 2132019757.
     */
    public static final int library_com_squareup_retrofit2__retrofit_author = 2132020000;
    public static final int library_com_squareup_retrofit2__retrofit_isOpenSource = 2132020001;
    public static final int library_com_squareup_retrofit2__retrofit_libraryArtifactId = 2132020002;
    public static final int library_com_squareup_retrofit2__retrofit_libraryDescription = 2132020003;
    public static final int library_com_squareup_retrofit2__retrofit_libraryName = 2132020004;
    public static final int library_com_squareup_retrofit2__retrofit_libraryVersion = 2132020005;
    public static final int library_com_squareup_retrofit2__retrofit_libraryWebsite = 2132020006;
    public static final int library_com_squareup_retrofit2__retrofit_licenseId = 2132020007;
    public static final int library_com_squareup_retrofit2__retrofit_licenseIds = 2132020008;
    /**
     * 2132020009 (0x7f140b29, entry 2857) is the largest value in the file. With the four
     * datatransport ids below, this block covers entries 2605 to 2857, 253 fields. Every value
     * stays below Integer.MAX_VALUE (2147483647) because the top byte 0x7f leaves the sign bit
     * clear.
     */
    public static final int library_com_squareup_retrofit2__retrofit_owner = 2132020009;
    /**
     * These four constants are out of file order but hold the lowest ids in this block. Sorted by
     * name they come before datatransport_licenseId at the top of this block. Moving them does not
     * change any value, because each constant carries its own number.
     */
    public static final int library_com_google_firebase__firebase_datatransport_libraryArtifactId = 2132019757;
    /**
     * libraryDescription (2132019758) follows libraryArtifactId and precedes libraryName and
     * libraryVersion. That is the A, D, N, V order of the letter after "library" that every group
     * in this block uses.
     */
    public static final int library_com_google_firebase__firebase_datatransport_libraryDescription = 2132019758;
    public static final int library_com_google_firebase__firebase_datatransport_libraryName = 2132019759;
    /**
     * 2132019760 is one below datatransport_licenseId (2132019761), the first constant of this
     * block. So the six datatransport ids run without a gap, although the file lists them partly
     * at the top of the block and partly at the bottom.
     */
    public static final int library_com_google_firebase__firebase_datatransport_libraryVersion = 2132019760;
}
