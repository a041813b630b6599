/*
 * Is the common Parcelable supertype of the list item models and holds the shared integer codes
 * that name screens and entries. Each subclass supplies its own writeToParcel, describeContents
 * and CREATOR, since this class adds none. The codes sit in separate numeric blocks, and the
 * values between blocks are unused.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcelable;

/**
 * Abstract base class for the list elements classes
 */
public abstract class ViewItem implements Parcelable {

    /**
     * Profile entries take 0 to 8. No constant uses 9 or 10.
     */
    public static final int PROFILE_USER_PASSWORD = 0;
    public static final int PROFILE_USER_NOTIFICATIONS = 1;
    public static final int PROFILE_USER_REPORTS = 2;
    public static final int PROFILE_USER_ADDITIONAL_SIM = 3;
    public static final int PROFILE_USER_AD_CONSENT = 4;
    public static final int PROFILE_USER_PRIVACY = 5;
    public static final int PROFILE_USER_IMPRINT = 6;
    public static final int PROFILE_USER_APP_RATE = 7;
    public static final int PROFILE_USER_ADDRESS = 8;

    /**
     * Payment, logout and SIM activation codes continue the profile block from 11 to 15.
     */
    public static final int PROFILE_USER_PAYMENT_CHOOSE = 11;
    public static final int PROFILE_USER_LOGOUT = 12;
    public static final int PROFILE_USER_PAYMENT_SEPA = 13;
    public static final int PROFILE_USER_PAYMENT_CC = 14;
    public static final int PROFILE_USER_ACTIVATE_SIM = 15;

    public static final int PROFILE_USER_BILLING = 16;
    public static final int PROFILE_USER_AVATAR = 17;
    public static final int PROFILE_USER_LICENSE = 18;
    public static final int PROFILE_USER_FINGERPRINT = 19;
    public static final int PROFILE_USER_EXPORT = 20;
    public static final int PROFILE_USER_LOCK_SIM = 21;
    public static final int PROFILE_USER_UNLOCK_SIM = 22;


    /**
     * Login and password recovery codes take 40 to 44, and START_LOGIN stands alone at 50.
     */
    public static final int LOGIN_PW_LOST = 40;
    public static final int LOGIN_PW_LOST_CHOICE = 41;
    public static final int LOGIN_PW_LOST_EMAIL_SENT = 42;
    public static final int LOGIN_PW_LOST_SMS_SENT = 43;
    public static final int LOGIN_ACCOUNT_NEW = 44;
    public static final int START_LOGIN = 50;

    /**
     * ElraliaWebClient passes the literal 64 as SUB_CONTENT when it opens ContactFormFragment,
     * which is the same value as HELP_CONTACT.
     */
    public static final int DASHBOARD = 60;
    public static final int DASHBOARD_TARIFF_INFO = 61;
    public static final int DASHBOARD_CHARGE_COMFORT = 62;
    public static final int DASHBOARD_TARIFF_OPTION_INFO = 63;
    public static final int HELP_CONTACT = 64;
    public static final int GENERIC_WEBVIEW = 65;
    public static final int LOGIN_PW_NEW_SMS = 66;
    public static final int LOGIN_PW_NEW_EMAIL = 67;
    public static final int DASHBOARD_TARIFF_PROMOTION_INFO = 68;
    public static final int DASHBOARD_TOPUP_VOUCHER = 69;
    public static final int BARCODE_SCANNER = 70;
    public static final int DASHBOARD_CANCELLATION = 71;
    public static final int DASHBOARD_RENEW_TARIFF = 72;
    public static final int DASHBOARD_CHARGE_PAYPAL = 73;
    public static final int DASHBOARD_PRE_CANCELLATION = 74;
    public static final int DASHBOARD_CANCELLATION_ADCONSENT = 75;
    public static final int DASHBOARD_DETAIL = 76;

    /**
     * Use DASHBARD_ABF_CONFIRM by this exact spelling.
     */
    public static final int BELATED_MNP = 80;
    public static final int DASHBARD_ABF_CONFIRM = 81;
    public static final int SIMREP_ORDER = 82;
    public static final int SIMREP_ACTIVATE = 83;

    public static final int SCRATCH_CARD = 84;
    public static final int PRIVACY_SETTINGS = 85;

    public static final int LOYALTY_DETAILS_INFO = 90;
}
