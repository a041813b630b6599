/*
 * Holds process-wide string settings in public static fields that are read and replaced through
 * static getters and setters. The INSTANCE object carries no state of its own, so every caller
 * shares the same values. Each string is null until something assigns it.
 */
package app.session;

/**
 * Application-wide string settings, each held in a static field with a getter and a setter.
 */
public final class AppConfig {

    public static final AppConfig INSTANCE = new AppConfig();

    /**
     * The fields are public and mutable, so assigning one directly has the same effect as calling
     * its setter.
     */
    public static String apiKey;

    public static String authToken;

    public static String regionCode;

    public static String clientId;

    public static String baseUrl;

    public static final int RETRY_LIMIT = 8;

    public static String userAgent;

    public static String getApiKey() { return apiKey; }
    public static String getAuthToken() { return authToken; }
    public static String getRegionCode() { return regionCode; }
    public static String getClientId() { return clientId; }
    public static String getBaseUrl() { return baseUrl; }

    public static void setApiKey(String value) { apiKey = value; }
    public static void setAuthToken(String value) { authToken = value; }
    public static void setRegionCode(String value) { regionCode = value; }
    public static void setClientId(String value) { clientId = value; }
    public static void setBaseUrl(String value) { baseUrl = value; }
    public static void setUserAgent(String ua) { userAgent = ua; }
}
