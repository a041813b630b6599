package de.elralia.android.model.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.securepreferences.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Class handles saving and loading data to and from SharedPreferences.
 */
public final class SharedPrefManager {

    // Access lock
    private static final Object LOCK_OBJECT = new Object();

    // static components
    public static final String STRING_DELIMITER = "#";

    // key for data caching
    public static final String APP_BASE_URL = "APP_BASE_URL";
    public static final String APP_SERVER = "APP_SERVER";
    public static final String APP_CORE_URL = "APP_CORE_URL";

    public static final String LAST_BRANDING_LOGO_IMAGE_URL = "LAST_BRANDING_LOGO_IMAGE_URL";
    public static final String LAST_BRANDING_BADGE_IMAGE_URL = "LAST_BRANDING_BADGE_IMAGE_URL";
    public static final String LAST_BRANDING_TOPUP_IMAGE_URL = "LAST_BRANDING_TOPUP_IMAGE_URL";

    public static final String LAST_CHANGE_POST_IMAGE1 = "LAST_CHANGE_POST_IMAGE1";
    public static final String LAST_CHANGE_POST_IMAGE2 = "LAST_CHANGE_POST_IMAGE2";
    public static final String LAST_CHANGE_POST_IMAGE3 = "LAST_CHANGE_POST_IMAGE3";

    public static final String LAST_CANCELLATION_PRE_IMAGE1 = "LAST_CANCELLATION_PRE_IMAGE1";
    public static final String LAST_CANCELLATION_PRE_IMAGE2 = "LAST_CANCELLATION_PRE_IMAGE2";
    public static final String LAST_CANCELLATION_PRE_IMAGE2_PRE = "LAST_CANCELLATION_PRE_IMAGE2_PRE";
    public static final String LAST_CANCELLATION_PRE_IMAGE3 = "LAST_CANCELLATION_PRE_IMAGE3";

    public static final String LAST_CALL_FORWARDING_MAILBOX_IMAGE_URL = "LAST_CALL_FORWARDING_MAILBOX_IMAGE_URL";
    public static final String LAST_CALL_FORWARDING_STATE_IMAGE_URL = "LAST_CALL_FORWARDING_STATE_IMAGE_URL";
    public static final String LAST_CALL_FORWARDING_DISABLE_IMAGE_URL = "LAST_CALL_FORWARDING_DISABLE_IMAGE_URL";

    public static final String LAST_REQUEST = "LAST_REQUEST";
    public static final String LAST_X_NONCE = "LAST_X_NONCE";

    // Storage for already known inbox message ids
    public static final String KNOWN_INBOX_IDS = "KNOWN_INBOX_IDS";

    public static final String PUSH_TOKEN = "PUSH_TOKEN";

    // user specific data
    public static final String USER_TYPE = "USER_TYPE";
    public static final String AVATAR_ID = "AVATAR_ID";
    public static final String AVATAR_URL = "AVATAR_URL";
    public static final String PUSH_ACTIVE = "PUSH_ACTIVE";
    public static final String PUSH_QUESTION_SHOWN = "PUSH_QUESTION_SHOWN";
    public static final String TRACKING_ENABLED = "TRACKING_ENABLED";
    public static final String MARKETING_ENABLED = "MARKETING_ENABLED";
    public static final String LOGIN_USER_MSISDN = "LOGIN_USER_MSISDN";
    public static final String LOGIN_USER_FULLNAME = "LOGIN_USER_FULLNAME";
    public static final String LOGIN_LAST_REFRESH_TOKEN = "LOGIN_LAST_REFRESH_TOKEN";
    public static final String LOGIN_LAST_TOKEN = "LOGIN_LAST_TOKEN";
    public static final String LOGIN_FINGERPRINT = "LOGIN_FINGERPRINT";
    public static final String LOGIN_FINGERPRINT_SELECTED = "LOGIN_FINGERPRINT_SELECTED";
    public static final String LOGIN_BRAND = "LOGIN_BRAND";
    public static final String LOGIN_PHONE_NUMBER = "LOGIN_PHONE_NUMBER";
    public static final String PAUSED_TARIFF_CHECK_NEXT = "PAUSED_TARIFF_CHECK_NEXT";
    public static final String LOW_BALANCE_CHECK_NEXT = "LOW_BALANCE_CHECK_NEXT";
    public static final String LOW_VOLUME_CHECK_NEXT = "LOW_VOLUME_CHECK_NEXT";
    public static final String LAST_CODE_MSISDN = "LAST_CODE_MSISDN";

    // password reset
    public static final String SMS_COUNTER_TIME = "SMS_COUNTER_TIME";
    public static final String EMAIL_COUNTER_TIME = "EMAIL_COUNTER_TIME";

    public static final String RESET_PW_EMAIL_TIMER = "RESET_PW_EMAIL_TIMER";
    public static final String RESET_PW_SMS_TIMER = "RESET_PW_SMS_TIMER";

    public static final String TEAVARO_UMDID = "TEAVARO_UMDID";
    public static final String RATING_DONE = "RATING_DONE";
    public static final String RATING_TIMESTAMP = "RATING_TIMESTAMP";
    public static final String RATING_EVENTS = "RATING_EVENTS";

    public static final String HAS_SEEN_INCOMPLETE_DIALOG = "HAS_SEEN_INCOMPLETE_DIALOG";

    // define Data holder
    private static final Map<String, Object> DATA = new HashMap<>();

    /**
     * App's {@link SharedPreferences}
     */
    private static SharedPreferences sPreferences;

    /**
     * Private constructor to prevent initialization.
     */
    private SharedPrefManager() {
    }

    /**
     * Initialize preferences.
     *
     * @param context - {@link Context}
     * @return - preferences reference
     */
    private static SharedPreferences getPreference(@NonNull final Context context) {
        // Created once and then reused for the life of the process. Every caller shown here holds
        // LOCK_OBJECT, so two threads cannot each build an instance.
        if (sPreferences == null) {
            try {
                // Key creation errors are only logged and not rethrown, so the preferences are
                // still opened.
                KeyStoreHelper.createKeys(context, "ElraliaApplication");
            } catch (Exception e) {
                Timber.e(e, "Failed to create keys");
            }

            String key = KeyStoreHelper.getSigningKey("ElraliaApplication");

            // With no signing key, a value derived from the device serial number is used instead.
            // The chosen key must come out the same on every launch, or values encrypted earlier
            // cannot be read back.
            if (TextUtils.isEmpty(key)) {
                key = KeyStoreHelper.bitshiftEntireString(KeyStoreHelper.getDeviceSerialNumber(context));
            }
            sPreferences = new SecurePreferences(context, key, null);
        }
        return sPreferences;
    }

    /**
     * Retrieve a {@link String} value from the data caching.
     *
     * @param context      - {@link Context}
     * @param id           - key to lookup in {@link SharedPreferences}
     * @param defaultValue - value to use when the value is not found
     * @return - the value found
     */
    public static String getStringFromPreferencesById(@NonNull final Context context, @NonNull final String id, @Nullable final String defaultValue) {
        // DATA caches every id that is read or written. After the first read, preferences are not
        // consulted again for that id until a save replaces the entry. The first default passed
        // for a missing id is what gets cached, so a later call with another default still gets
        // the first one.
        synchronized (LOCK_OBJECT) {
            String prefData = null;
            try {
                // Each id must be read with one type only. If DATA holds a value of another type,
                // this cast throws. The finally block still loads and caches the value, and then
                // the exception leaves the method.
                prefData = (String) DATA.get(id);
            } finally {
                // A cached null counts as a miss. A missing string with a null default is
                // therefore looked up in preferences on every call.
                if (prefData == null) { // not cached yet -> go ahead and store it
                    try {
                        prefData = getPreference(context).getString(id, defaultValue);
                    } catch (final Exception e) {
                        // A failed read yields null whatever defaultValue was passed.
                        prefData = null;
                        Timber.e(e, "Id '%s' can't be used from shared prefs", id);
                    }
                    DATA.put(id, prefData);
                }
            }
            return prefData;
        }
    }

    /**
     * Retrieve a {@link Long} value from the data caching.
     *
     * @param context      - {@link Context}
     * @param id           - key to lookup in {@link SharedPreferences}
     * @param defaultValue - value to use when the value is not found
     * @return the value found
     */
    public static long getLongFromPreferencesById(@NonNull final Context context, @NonNull final String id, long defaultValue) {
        synchronized (LOCK_OBJECT) {
            Long prefData = null;
            try {
                prefData = (Long) DATA.get(id);
            } finally {
                if (prefData == null) { // not cached yet -> go ahead and store it
                    try {
                        prefData = getPreference(context).getLong(id, defaultValue);
                    } catch (final Exception e) {
                        // A failed read caches defaultValue, so this id is not read from
                        // preferences again until it is saved.
                        prefData = defaultValue;
                        Timber.e(e, "Id '%s' can't be used from shared prefs", id);
                    }
                    DATA.put(id, prefData);
                }
            }
            return prefData;
        }

    }

    /**
     * Retrieve a {@link Integer} value from the data caching.
     *
     * @param context      - {@link Context}
     * @param id           - key to lookup in {@link SharedPreferences}
     * @param defaultValue - value to use when the value is not found
     * @return the value found
     */
    public static Integer getIntFromPreferencesById(@NonNull final Context context, @NonNull final String id, int defaultValue) {
        synchronized (LOCK_OBJECT) {
            Integer prefData = null;
            try {
                prefData = (Integer) DATA.get(id);
            } finally {
                if (prefData == null) { // not cached yet -> go ahead and store it
                    try {
                        prefData = getPreference(context).getInt(id, defaultValue);
                    } catch (final Exception e) {
                        // As with the long getter, the default is cached after a failed read.
                        prefData = defaultValue;
                        Timber.e(e, "Id '%s' can't be used from shared prefs", id);
                    }
                    DATA.put(id, prefData);
                }
            }
            return prefData;
        }
    }

    /**
     * Retrieve a {@link Boolean} value from the data caching.
     *
     * @param context      - {@link Context}
     * @param id           - key to lookup in {@link SharedPreferences}
     * @param defaultValue - value to use when the value is not found
     * @return the value found
     */
    public static boolean getBooleanFromPreferencesById(@NonNull final Context context, @NonNull final String id, boolean defaultValue) {
        synchronized (LOCK_OBJECT) {
            Boolean prefData = null;
            try {
                prefData = (Boolean) DATA.get(id);
            } finally {
                if (prefData == null) { // not cached yet -> go ahead and store it
                    try {
                        prefData = getPreference(context).getBoolean(id, defaultValue);
                    } catch (final Exception e) {
                        prefData = defaultValue;
                        Timber.e(e, "Id '%s' can't be used from shared prefs", id);
                    }
                    DATA.put(id, prefData);
                }
            }
            return prefData;
        }
    }

    /**
     * Save a {@link String} value to the {@link SharedPreferences}.
     *
     * @param context - {@link Context}
     * @param id      - id to set, which can be retrieved later
     * @param value   - {@link String} value to save
     */
    public static void saveStringToPreferences(@NonNull final Context context, @NonNull final String id, @Nullable final String value) {
        synchronized (LOCK_OBJECT) {
            // The cache is updated first so that reads through this class see the new value at
            // once, even though apply() writes to disk in the background.
            DATA.put(id, value);
            getPreference(context).edit().putString(id, value).apply();
        }
    }

    /**
     * Save a {@link Long} value to the {@link SharedPreferences}.
     *
     * @param context - {@link Context}
     * @param id      - id to set, which can be retrieved later
     * @param value   - {@link Long} value to save
     */
    public static void saveLongToPreferences(@NonNull final Context context, @NonNull final String id, long value) {
        synchronized (LOCK_OBJECT) {
            DATA.put(id, value);
            getPreference(context).edit().putLong(id, value).apply();
        }
    }

    /**
     * Save a {@link Integer} value to the {@link SharedPreferences}.
     *
     * @param context - {@link Context}
     * @param id      - id to set, which can be retrieved later
     * @param value   - {@link Integer} value to save
     */
    public static void saveIntToPreferences(@NonNull final Context context, @NonNull final String id, int value) {
        synchronized (LOCK_OBJECT) {
            DATA.put(id, value);
            getPreference(context).edit().putInt(id, value).apply();
        }
    }

    /**
     * Save a {@link Integer} value to the {@link SharedPreferences}.
     *
     * @param context - {@link Context}
     * @param id      - id to set, which can be retrieved later
     * @param value   - {@link Integer} value to save
     */
    @SuppressLint("ApplySharedPref")
    public static void saveIntToPreferencesImmediately(@NonNull final Context context, @NonNull final String id, int value) {
        synchronized (LOCK_OBJECT) {
            DATA.put(id, value);
            // commit() writes synchronously on the calling thread while LOCK_OBJECT is held, so
            // other reads and writes through this class wait for the disk write to finish.
            getPreference(context).edit().putInt(id, value).commit();
        }
    }

    /**
     * Save a {@link Boolean} value to the {@link SharedPreferences}.
     *
     * @param context - {@link Context}
     * @param id      - id to set, which can be retrieved later
     * @param value   - {@link Boolean} value to save
     */
    public static void saveBooleanToPreferences(@NonNull final Context context, @NonNull final String id, boolean value) {
        synchronized (LOCK_OBJECT) {
            DATA.put(id, value);
            getPreference(context).edit().putBoolean(id, value).apply();
        }
    }

    /**
     * Increments a long value in the shared preferences.
     *
     * @param context - {@link Context}
     * @param key     - key to increment for
     */
    public static void incrementLongPreference(Context context, String key) {
        // Adds one. A key never stored starts from 0, so the first call stores 1.
        incrementLongPreference(context, key, 1);
    }

    /**
     * Increments a long value in the shared preferences.
     *
     * @param context - {@link Context}
     * @param key     - key to increment for
     * @param value   - value to increment key by
     */
    private static void incrementLongPreference(Context context, String key, long value) {
        // Holding the lock across the read and the save makes the increment atomic for callers of
        // this class. The nested synchronized blocks in the getter and saver re-enter the same
        // monitor.
        synchronized (LOCK_OBJECT) {
            long rateCount = getLongFromPreferencesById(context, key, 0);
            rateCount += value;
            saveLongToPreferences(context, key, rateCount);
        }
    }
}
