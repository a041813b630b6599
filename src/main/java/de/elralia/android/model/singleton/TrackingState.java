/*
 * Defines the fixed set of tracking identifiers, each pairing an identifier string with the kind
 * of tracking call it belongs to. Every constant passes an Action and a string literal to the
 * single constructor, which stores them in two final fields. getAction returns the kind and
 * toString returns the string, so a caller needs both: the kind picks between an event and a page
 * view, and toString supplies the identifier text. Nothing changes after class initialisation.
 */
package de.elralia.android.model.singleton;

/**
 * The START and END comments group the constants, but the leading digits of their strings do not
 * follow declaration order; for example, the check-account block below the profile settings uses
 * "1_3_" values. ordinal() follows declaration order, so inserting a constant in the middle shifts
 * the ordinal of every later one. That matters to any code that stores or compares ordinals
 * instead of names.
 */
public enum TrackingState {
    //START Login
    loginContinue(Action.trackEvent, "1_1_site_vorteilskommunikation"),
    /**
     * A page-view constant sits among event constants, because each constant chooses its own kind
     * and no block does. Check the Action argument rather than the block heading when adding
     * neighbours.
     */
    loginVisible(Action.trackPageView, "1_1_login_mask"),
    loginSuccessTypePUC(Action.trackEvent, "1_1_login_puc_msisdn"),
    loginSuccessTypePUA(Action.trackEvent, "1_1_login_pua_msisdn"),
    loginSuccessTypeMMO(Action.trackEvent, "1_1_login_mmo_msisdn"),
    loginViaSMSSuccessTypePUC(Action.trackEvent, "1_1_login_puc_sms"),
    loginViaSMSSuccessTypePUA(Action.trackEvent, "1_1_login_pua_sms"),
    loginViaSMSSuccessTypeMMO(Action.trackEvent, "1_1_login_mmo_sms"),
    loginForgotPasswordStarted(Action.trackEvent, "1_1_forgot_password"),
    loginCreateAccount(Action.trackEvent, "1_1_create_account"),
    /**
     * One flow emits both kinds: the fingerprint login screen is a page view, while the button,
     * success, error and cancel entries are events.
     */
    fingerprintButtonOnLogin(Action.trackEvent, "1_1_init_auth_via_touchid"),
    fingerPrintLoginSuccess(Action.trackEvent, "1_1_auth_via_touchid_success"),
    fingerPrintLoginError(Action.trackEvent, "1_1_auth_via_touchid_error"),
    fingerprintLoginScreen(Action.trackPageView, "1_1_login_touchid"),
    fingerprintLoginCancel(Action.trackEvent, "1_1_login_touchid_cancel"),
    //END login

    //START LostPass
    lostPassInitialRequest(Action.trackEvent, "1_2_give_password"),
    lostPassRequestSMS(Action.trackEvent, "1_2_give_password_via_SMS"),
    lostPassRequestEmail(Action.trackEvent, "1_2_give_password_via_mail"),
    lostPassConfirmTokenSMS(Action.trackEvent, "1_2_confirm_sms_token"),
    lostPassConfirmTokenSMSPage(Action.trackPageView, "1_2_SMS_CODE_erfolgreich_versandt"),
    lostPassResendSMS(Action.trackEvent, "1_2_sent_new_sms_token"),
    lostPassSetNewPasswordPage(Action.trackPageView, "1_2_Seite_save_new_password"),
    lostPassSetNewPassword(Action.trackEvent, "1_2_save_new_password"),
    //END lostpass

    //START dashboard
    profileEntered(Action.trackEvent, "2_1_my_data"),
    inboxEntered(Action.trackEvent, "2_1_open_pobox"),
    dashboardEntered(Action.trackPageView, "2_1_status"),
    /**
     * dashboardTabChange has its own string, separate from dashboardTabStatus and
     * dashboardTabTariff; all three pass trackPageView.
     */
    dashboardTabChange(Action.trackPageView, "2_1_swipe_status_tariff"),
    dashboardTabStatus(Action.trackPageView, "2_1_swipe_status"),
    dashboardTabTariff(Action.trackPageView, "2_1_swipe_tariff"),
    dashboardConsumptionCostsOverlay(Action.trackPageView, "2_1_consumption_costs"),
    /**
     * The value ends in an underscore, as do several others such as dashboardBannerClick and
     * directTopupOption. toString returns it with the underscore intact, and this enum adds no
     * suffix of its own.
     */
    dashboardConsumptionOverlay(Action.trackPageView, "2_1_consumption_"),
    fingerprintRequestDialog(Action.trackPageView, "2_1_overlay_request_auth_via_touchid"),
    fingerprintRequestDialogCancel(Action.trackEvent, "2_1_cancel_request_auth_via_touchid"),
    fingerprintRequestDialogConfirm(Action.trackEvent, "2_1_confirm_request_auth_via_touchid"),
    dashboardBannerClick(Action.trackEvent, "2_1_promobanner_"),
    /**
     * This is an event despite describing a view. Its string is the banner-click string plus
     * "view_", so a prefix match on "2_1_promobanner_" would hit both constants.
     */
    dashboardBannerView(Action.trackEvent, "2_1_promobanner_view_"),
    promoDetailButtonPrimaryClick(Action.trackEvent, "2_2_promotion_details_primary_"),
    promoDetailButtonSecondaryClick(Action.trackEvent, "2_2_promotion_details_secondary_"),
    /**
     * The promotion-detail consent strings start with "2_2_promotion_details_", so they share a
     * prefix with tariffPromoDetails further down.
     */
    promoDetailAdConsent(Action.trackEvent, "2_2_promotion_details_change_beratungseinwilligung_kontakt_"),
    promoDetailPassDatat(Action.trackEvent, "2_2_promotion_details_change_beratungseinwilligung_info_"),
    //END dashboard

    //START Comfort topup
    dashboardComfortTopup(Action.trackEvent, "2_1_activate_comfort_topup"),
    comfortTopUpActivated(Action.trackEvent, "2_1_confirm_comfort_topup"),
    comfortTopUpDeactivated(Action.trackEvent, "2_1_confirm_and_cancel_comfort_topup"),
    //STOP Comfort topup

    //START Voucher topup
    dashboardCodeTopup(Action.trackEvent, "2_1_topup_via_code"),
    codeTopupConfirm(Action.trackEvent, "2_1_confirm_topup_via_code"),
    codeTopupCancel(Action.trackEvent, "2_1_cancel_topup_via_code"),
    //END Voucher topup

    //START Direct topup
    directTopupOption(Action.trackEvent, "2_1_topup_"),
    directTopupCancelOption(Action.trackEvent, "2_1_cancel_topup_"),
    directTopupConfirmOption(Action.trackEvent, "2_1_confirm_topup_"),
    //END Direct Topup

    //START bardcode topup
    topupBarcodeScannerButton(Action.trackEvent, "2_1_topup_via_code_scanner"),
    topupBarcodeScannerNeedsPermission(Action.trackPageView, "2_1_topup_via_code_scanner_camera_authorization_missing"),
    topupBarcodeScannerNeedsPermissionConfirm(Action.trackEvent, "2_1_topup_via_code_scanner_camera_authorization_confirm"),
    topupBarcodeScannerNeedsPermissionCancel(Action.trackEvent, "2_1_topup_via_code_scanner_camera_authorization_cancel"),
    /**
     * topupBarcodeScannerButton and this constant share the string "2_1_topup_via_code_scanner"
     * and differ only in Action. toString alone cannot tell them apart, and valueOf needs the
     * constant name, not the string.
     */
    topupBarcodeScannerPage(Action.trackPageView, "2_1_topup_via_code_scanner"),
    topupBarcodeScannerSuccess(Action.trackEvent, "2_1_topup_via_code_scanner_scan_success"),
    topupBarcodeScannerCancel(Action.trackEvent, "2_1_topup_via_code_scanner_scan_cancel"),
    //END barcode topup

    //START tariff
    tariffDetails(Action.trackPageView, "2_2_tariff_details"),
    tariffChangeOverlay(Action.trackPageView, "2_2_overlay_change_tariff"),
    tariffChangeOverlayConfirm(Action.trackEvent, "2_2_confirm_change_tariff"),
    tariffChangeOverlayCancel(Action.trackEvent, "2_2_cancel_change_tariff"),
    tariffChangeSuccess(Action.trackPageView, "2_2_change_tariff_success"),
    /**
     * The success and failure outcomes of a tariff change are page views, while the overlay's
     * confirm and cancel taps are events.
     */
    tariffChangeError(Action.trackPageView, "2_2_change_tariff_impossible"),
    tariffOptionBuy(Action.trackEvent, "2_2_buy_tariff_option"),
    tariffOptionDetails(Action.trackPageView, "2_2_details_tariff_option_"),
    tariffCancellationOverview(Action.trackEvent, "2_2_contract_cancellation_tariff_overview"),
    tariffCancellationDetails(Action.trackEvent, "2_2_contract_cancellation_tariff_details"),
    /**
     * The cancellation page is a page view, while the overview and details entries before it are
     * events. tariffCancellationSubmit ends in an underscore like the other open-ended strings.
     */
    tariffCancellation(Action.trackPageView, "2_2_contract_cancellation"),
    tariffCancellationSubmit(Action.trackEvent, "2_2_contract_cancellation_with_reason_"),
    tariffCancellationBack(Action.trackEvent, "2_2_contract_cancellation_back"),

    /**
     * This group puts "cancel_" in front of the cancellation strings, so
     * "2_2_cancel_contract_cancellation_tariff_overview" and
     * "2_2_contract_cancellation_tariff_overview" are distinct values despite their overlap.
     */
    tariffCancelCancellationOverview(Action.trackEvent, "2_2_cancel_contract_cancellation_tariff_overview"),
    tariffCancelCancellationDetails(Action.trackEvent, "2_2_cancel_contract_cancellation_tariff_details"),
    tariffCancelCancellationOverlay(Action.trackPageView, "2_2_cancel_contract_cancellation_overlay"),
    tariffCancelCancellationCancel(Action.trackEvent, "2_2_cancel_contract_cancellation_overlay_cancel"),
    tariffCancelCancellationConfirm(Action.trackEvent, "2_2_cancel_contract_cancellation_overlay_confirm"),

    contractPreCancellation(Action.trackPageView, "2_2_contract_pre_cancellation"),
    getContractPreCancellationCall(Action.trackEvent, "2_2_contract_pre_cancellation_call"),
    getContractPreCancellationSmartphone(Action.trackEvent, "2_2_contract_pre_cancellation_smartphone"),
    getContractPreCancellationConfirm(Action.trackEvent, "2_2_contract_pre_cancellation_confirm"),

    contractCancellationChangeBeratungseinwilligung(Action.trackPageView, "2_2_contract_cancellation_change_beratungseinwilligung"),
    /**
     * These two strings differ from promoDetailAdConsent and promoDetailPassDatat only in the
     * "contract_cancellation" middle part, so each consent context keeps its own value.
     */
    contractCancellationChangeBeratungseinwilligungContact(Action.trackEvent, "2_2_contract_cancellation_change_beratungseinwilligung_kontakt_"),
    contractCancellationChangeBeratungseinwilligungInfo(Action.trackEvent, "2_2_contract_cancellation_change_beratungseinwilligung_info_"),
    contractCancellationContinue(Action.trackEvent, "2_2_contract_cancellation_continue"),

    tariffPromoDetails(Action.trackPageView, "2_2_promotion_details_"),
    tariffPromoBookOverlay(Action.trackEvent, "2_2_overlay_book_promotion_"),
    tariffPromoCancelBook(Action.trackEvent, "2_2_cancel_book_promotion_"),
    tariffPromoConfirmBook(Action.trackEvent, "2_2_confirm_book_promotion_"),
    tariffPromoSuccessBook(Action.trackEvent, "2_2_book_promotion_success_"),
    //END tariff

    //START BelatedMNPService
    belatedMNPStep1(Action.trackPageView, "2_2_service_bmnp_step1"),
    belatedMNPStep2(Action.trackPageView, "2_2_service_bmnp_step2"),
    belatedMNPSummary(Action.trackPageView, "2_2_service_bmnp_summary"),

    /**
     * The status and submit strings end open with an underscore, while the three step pages before
     * them are fixed page views.
     */
    belatedMNPStatus(Action.trackEvent, "2_2_service_bmnp_status_"),
    belatedMNPSubmit(Action.trackEvent, "2_2_service_bmnp_with_timing_"),
    //END BelatedMNPService

    //START Inbox
    inboxPushPrimingCancel(Action.trackEvent, "3_1_no_pobox"),
    inboxPushPrimingContinue(Action.trackEvent, "3_1_yes_pobox"),
    inboxPasswordCancel(Action.trackEvent, "3_1_no_password_typed"),
    inboxPasswordContinue(Action.trackEvent, "3_1_password_typed"),
    inboxOpenTypeWebview(Action.trackEvent, "3_1_view_webview"),
    inboxOpenTypeBill(Action.trackEvent, "3_1_view_bill"),
    inboxOpenTypeEvn(Action.trackEvent, "3_1_view_evn"),
    inboxOpenTypeDunning(Action.trackEvent, "3_1_view_dunning"),
    inboxFingerprintSuccess(Action.trackEvent, "3_1_auth_via_touchid_success"),
    inboxFingerprintError(Action.trackEvent, "3_1_auth_via_touchid_error"),
    //END Inbox

    //START FAQ
    openHelp(Action.trackEvent, "2_1_open_faqs"),
    faqOverviewAll(Action.trackPageView, "2_2_faqs_overview_all"),
    faqOverviewTopic(Action.trackPageView, "2_2_faq_overview_"),
    faqDetail(Action.trackPageView, "2_2_faq_detail_"),
    //END FAQ

    //START Contact Form
    helpQuestionNotAnswered(Action.trackEvent, "4_1_question_not_answered_"),
    /**
     * Sending the form is an event, and the success screen that follows is a page view.
     */
    helpContactSent(Action.trackEvent, "4_1_sent_question_sheet"),
    helpContactSentSuccess(Action.trackPageView, "4_1_sent_question_sheet_success"),
    helpContactCancel(Action.trackEvent, "4_1_cancel_question_sheet"),
    helpContactContinue(Action.trackEvent, "4_1_go_on_question_sheet"),
    //END Contact Form

    //START Helpdesk
    helpCallHotline(Action.trackEvent, "4_1_call_hotline"),
    //END Helpdesk

    //START Profile Contact Data
    profileChangeContactData(Action.trackPageView, "5_1_change_my_data"),
    profileChangeContactDataSave(Action.trackEvent, "5_1_change_my_data_save"),
    profileChangeContactDataBack(Action.trackEvent, "5_1_change_my_data_back"),
    profileChangeContactDataOverlay(Action.trackPageView, "5_1_change_my_data_overlay"),
    profileChangeContactDataOverlaySave(Action.trackEvent, "5_1_change_my_data_overlay_save"),
    profileChangeContactDataOverlayCancel(Action.trackEvent, "5_1_change_my_data_overlay_cancel"),
    //END Profile Contact Data

    //START Profile Fingerprint Settings
    profileFingerprintUsageSwitch(Action.trackEvent, "5_1_touchid_optIn_"),
    fingerprintDialogPassword(Action.trackPageView, "5_1_overlay_request_password_for_touchid"),
    fingerprintDialogPasswordCancel(Action.trackEvent, "5_1_cancel_request_password_for_touchid"),
    fingerprintDialogPasswordConfirm(Action.trackEvent, "5_1_confirm_request_password_for_touchid"),
    fingerprintDialogScanSuccess(Action.trackEvent, "5_1_setup_touchid_success"),
    fingerprintDialogScanError(Action.trackEvent, "5_1_setup_touchid_error"),
    //END Profile Fingerprint Settings

    //START Profile Password
    profileChangePassword(Action.trackPageView, "5_1_change_password"),
    profileChangePasswordSave(Action.trackEvent, "5_1_change_password_save"),
    profileChangePasswordBack(Action.trackEvent, "5_1_change_password_back"),
    profileChangePasswordOverlay(Action.trackPageView, "5_1_change_password_overlay"),
    profileChangePasswordOverlaySave(Action.trackEvent, "5_1_change_password_overlay_save"),
    profileChangePasswordOverlayCancel(Action.trackEvent, "5_1_change_password_overlay_cancel"),
    //END Profile Password

    //START Profile Payment Data
    profileChangePaymentData(Action.trackEvent, "5_1_change_payment_option"),
    profileChangePaymentDebit(Action.trackPageView, "5_1_change_payment_option_debit"),
    profileChangePaymentDebitSave(Action.trackEvent, "5_1_change_payment_option_debit_save"),
    profileChangePaymentDebitBack(Action.trackEvent, "5_1_change_payment_option_debit_back"),
    profileChangePaymentDebitOverlay(Action.trackPageView, "5_1_change_payment_option_debit_overlay"),
    profileChangePaymentDebitOverlaySave(Action.trackEvent, "5_1_change_payment_option_debit_overlay_save"),
    profileChangePaymentDebitOverlayCancel(Action.trackEvent, "5_1_change_payment_option_debit_overlay_cancel"),
    //END Profile Payment Data

    //START Profile Rate
    profileRateApp(Action.trackEvent, "5_1_open_appstore"),
    //END profile Rate

    //START Profile Data Consent
    profileChangeEvnOption(Action.trackPageView, "5_1_change_EVN_option"),
    /**
     * The three option events differ only in the last word of the string, so each choice maps to
     * its own constant.
     */
    profileChangeEvnOptionNone(Action.trackEvent, "5_1_change_EVN_option_kein"),
    profileChangeEvnOptionShort(Action.trackEvent, "5_1_change_EVN_option_verkuerzt"),
    profileChangeEvnOptionLong(Action.trackEvent, "5_1_change_EVN_option_ausfuehrlich"),
    profileChangeEvnOptionSave(Action.trackEvent, "5_1_change_EVN_option_save"),
    profileChangeEvnOptionBack(Action.trackEvent, "5_1_change_EVN_option_back"),
    profileChangeEvnOptionOverlay(Action.trackPageView, "5_1_change_EVN_option_overlay"),
    profileChangeEvnOptionOverlaySave(Action.trackEvent, "5_1_change_EVN_option_overlay_save"),
    profileChangeEvnOptionOverlayCancel(Action.trackEvent, "5_1_change_EVN_option_overlay_cancel"),
    //END Profile Data Consent

    //START Profile Ad Consent
    profileChangeAdConsent(Action.trackPageView, "5_1_change_beratungseinwilligung"),
    profileChangeAdConsentContact(Action.trackEvent, "5_1_change_beratungseinwilligung_kontakt_"),
    profileChangeAdConsentInfo(Action.trackEvent, "5_1_change_beratungseinwilligung_info_"),
    profileChangeAdConsentSave(Action.trackEvent, "5_1_change_beratungseinwilligung_save"),
    profileChangeAdConsentBack(Action.trackEvent, "5_1_change_beratungseinwilligung_back"),
    profileChangeAdConsentOverlay(Action.trackPageView, "5_1_change_beratungseinwilligung_overlay"),
    profileChangeAdConsentOverlaySave(Action.trackEvent, "5_1_change_beratungseinwilligung_overlay_save"),
    profileChangeAdConsentOverlayCancel(Action.trackEvent, "5_1_change_beratungseinwilligung_overlay_cancel"),
    //END Profile Ad Consent

    //START Profile Billing
    profileChangeBilling(Action.trackPageView, "5_1_change_rechnungsversand"),
    profileChangeBillingPost(Action.trackEvent, "5_1_change_rechnungsversand_post"),
    profileChangeBillingEmail(Action.trackEvent, "5_1_change_rechnungsversand_email"),
    profileChangeBillingSMS(Action.trackEvent, "5_1_change_rechnungsversand_sms"),
    profileChangeBillingResend(Action.trackEvent, "5_1_change_rechnungsversand_resend_email"),
    profileChangeBillingSave(Action.trackEvent, "5_1_change_rechnungsversand_save"),
    profileChangeBillingBack(Action.trackEvent, "5_1_change_rechnungsversand_back"),
    profileChangeBillingOverlay(Action.trackPageView, "5_1_change_rechnungversand_overlay"),
    profileChangeBillingOverlaySave(Action.trackEvent, "5_1_change_rechnungsversand_overlay_save"),
    profileChangeBillingOverlayCancel(Action.trackEvent, "5_1_change_rechnungsversand_overlay_cancel"),
    //END Profile Billing

    //START Profile Avatar
    profileChangeAvatar(Action.trackPageView, "5_1_change_avatar"),
    /**
     * This value is the avatar page string plus "_", so it is also a prefix of the save, cancel
     * and overlay strings below. Prefix matching on it would catch all of them.
     */
    profileChangeAvatarImage(Action.trackEvent, "5_1_change_avatar_"),
    profileChangeAvatarSave(Action.trackEvent, "5_1_change_avatar_save"),
    profileChangeAvatarBack(Action.trackEvent, "5_1_change_avatar_cancel"),
    profileChangeAvatarOverlay(Action.trackPageView, "5_1_change_avatar_overlay"),
    profileChangeAvatarOverlaySave(Action.trackEvent, "5_1_change_avatar_overlay_save"),
    profileChangeAvatarOverlayCancel(Action.trackEvent, "5_1_change_avatar_overlay_cancel"),
    //END Profile Avatar

    //START Profile Notification
    profileChangeNotification(Action.trackEvent, "5_1_change_notifications_"),
    //END Profile Notification

    //START Profile TrackingOutOut
    profileLogout(Action.trackEvent, "5_1_exit_app"),
    profileOptInOut(Action.trackEvent, "5_1_trackingOptIn_"),
    /**
     * profileOptInOut and this constant share "5_1_trackingOptIn_" and differ only in Action. Code
     * keyed on toString would merge them, while keying on the constant itself keeps them apart.
     */
    profileOptInOutPage(Action.trackPageView, "5_1_trackingOptIn_"),
    profilePrivacyHotline(Action.trackEvent, "5_1_call_hotline"),
    profileNewSim(Action.trackPageView, "5_1_ersatzsim"),
    profileNewSimCancel(Action.trackEvent, "5_1_ersatzsim_abbruch"),
    profileNewSimCall(Action.trackEvent, "5_1_ersatzsim_anrufen"),
    profileImprint(Action.trackPageView, "5_1_impressum"),
    //END Profile TrackingOutOut

    //START Check Account
    checkAccountSendMsisdn(Action.trackEvent, "1_3_check_msisdn"),
    checkAccountCaseResetPassword(Action.trackEvent, "1_3_give_password"),
    checkAccountCaseActivateSim(Action.trackEvent, "1_3_activate_sim"),
    checkAccountCaseCallHotline(Action.trackEvent, "1_3_call_hotline"),
    //END Check Account

    //START Message to User
    messageBookTariffOptionSuccess(Action.trackPageView, "6_2_confirm_tariff_option"),
    messageCancelTariffOption(Action.trackPageView, "6_2_cancellation_tariff_option"),
    notificationPausedTariffOption(Action.trackPageView, "6_2_paused_tariff_option"),
    notificationBalanceTooLow(Action.trackPageView, "6_2_balance_too_low"),
    validationErrorPasswordsDontMatch(Action.trackPageView, "6_2_password_no_matching"),
    topupViaVoucherSuccessful(Action.trackPageView, "6_2_topup_code_successful"),
    topupDirectSuccessful(Action.trackPageView, "6_2_confirm_direct_topup"),
    passwordChangeSuccessful(Action.trackPageView, "6_2_change_password_confirm"),
    //END Message to User

    //START Promo Scratchcard
    promoScratchCard(Action.trackEvent, "7_1_promo_scratchcard"),
    promoScratchCardCanPlay(Action.trackPageView, "7_1_promo_scratchcard_can_play"),
    promoScratchCardCannotPlay(Action.trackPageView, "7_1_promo_scratchcard_cannot_play"),
    promoScratchCardPlay(Action.trackEvent, "7_1_promo_scratchcard_play"),
    promoScratchCardGame(Action.trackPageView, "7_1_promo_scratchcard_game"),
    promoScratchCardGameWin(Action.trackEvent, "7_1_promo_scratchcard_game_win"),
    promoScratchCardGameLoose(Action.trackEvent, "7_1_promo_scratchcard_game_loose"),
    promoScratchCardClose(Action.trackEvent, "7_1_promo_scratchcard_close"),
    //END Promo Scratchcard

    //START error backend
    backendError(Action.trackPageView, "0_0_backend_error_");
    //END error backend

    private final String mValue;
    /**
     * This holds the tracking kind returned by getAction. Each declared constant passes one of the
     * two Action values, so it is never null.
     */
    private final Action mAction;


    /**
     * Enum constructors are implicitly private, so only the constant list above creates instances.
     * Every constant calls it with the action first and the string second.
     */
    TrackingState(Action action, String value) {
        mValue = value;
        mAction = action;
    }

    /**
     * Lets the caller choose between an event call and a page-view call for this constant; the
     * string alone cannot decide, as shared values show.
     */
    public Action getAction() {
        return mAction;
    }

    /**
     * Overriding toString makes string concatenation and String.valueOf produce the identifier;
     * for example, "id=" + loginVisible gives "id=1_1_login_mask". name() still returns
     * "loginVisible", and valueOf still expects the constant name.
     */
    @Override
    public String toString() {
        return this.mValue;
    }

    /**
     * The two kinds of tracking call. As a nested enum, it is referenced as TrackingState.Action
     * from outside this type.
     */
    public enum Action {
        trackEvent,
        trackPageView
    }
}
