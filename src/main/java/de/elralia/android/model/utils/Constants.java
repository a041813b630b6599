/*
 * Holds shared constants: the API version, access scope names, fingerprint context codes, offer
 * type names, list group indexes, stored fingerprint preference states, callout settings, alpha
 * levels, promo contexts and a fallback tariff length. The private constructor prevents instances.
 */
package de.elralia.android.model.utils;

public final class Constants {

    public static final String API_VERSION = "v5.2.0";

    public static final String SCOPE_MY_DASHBOARD_TERMINATED = "mydashboard:terminated";

    public static final String SCOPE_MY_TERMINATED = "myterminated";

    public static final String SCOPE_MY_DATA = "mydata";

    public static final String SCOPE_MY_DATA_WRITE = "mydata:write";

    public static final String SCOPE_MY_SIMCARDPASSIVATION = "mysimcardpassivation";

    /**
     * Passed as the context argument of BiometricHandler.startAuth and
     * FingerprintHandler.startAuth and echoed back in each listener callback, so the receiver can
     * tell which flow started the scan.
     */
    public static final int FINGERPRINT_CONTEXT_LOGIN = 0;

    public static final int FINGERPRINT_CONTEXT_INBOX = 1;

    public static final int FINGERPRINT_CONTEXT_CONFIRM_USAGE = 2;

    public static final String TYPE_HARDWARE = "hardware";
    public static final String TYPE_TARIFF = "tariff";
    public static final String TYPE_PROMOTION = "promotion";
    public static final String TYPE_TARIFF_OPTION = "tariff_option";

    public static final int LIST_GROUP_SUBSCRIPTIONS = 0;
    public static final int LIST_GROUP_OPTIONS = 1;
    public static final int LIST_GROUP_TARGET_TARIFFS = 2;
    public static final int LIST_GROUP_PROMOTIONS = 3;

    /**
     * Values of the LOGIN_FINGERPRINT_SELECTED preference; hasFingerPrintOption accepts only
     * USE_FINGERPRINT_ENABLED, and a missing value reads as 0, which is NOT_SET.
     */
    public static final int USE_FINGERPRINT_NOT_SET = 0;
    public static final int USE_FINGERPRINT_ENABLED = 1;
    public static final int USE_FINGERPRINT_DISABLED = 2;

    public static final int CALLOUT_COUNTER_INTERVAL = 1000;
    public static final String CALLOUT_THEME_CONTENT = "content";
    public static final String CALLOUT_THEME_LABEL = "label";
    public static final String CALLOUT_THEME_BADGE = "badge";

    public static final float ALPHA_TRANSPARENT = 0.2f;
    public static final float ALPHA_INVISIBLE = 0.0f;
    public static final float ALPHA_VISIBLE = 1.0f;

    // Promo context
    public static final String PROMO_CONTEXT_CHANGETARIFF = "changeTariff";
    public static final String PROMO_CONTEXT_RENEWCONTRACT = "renewContract";
    // Tariff durations
    public static final int TARIFF_FALLBACK_DURATION_DAYS = 28;

    private Constants() {

    }

}
