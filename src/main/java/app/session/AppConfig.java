package app.session;

/**
 * Application-wide string settings, each held in a static field with a getter and a setter.
 */
public final class AppConfig {

    /**
     * The getters and setters work on static fields, so every instance, this one included, shares
     * the same values.
     */
    public static final AppConfig INSTANCE = new AppConfig();

    /**
     * Each string field is null until its setter runs.
     */
    public static String apiKey;

    public static String authToken;

    public static String regionCode;

    public static String clientId;

    public static String baseUrl;

    public static final int RETRY_LIMIT = 8;

    public static String userAgent;

    public final String getApiKey() { return apiKey; }
    public final String getAuthToken() { return authToken; }
    public final String getRegionCode() { return regionCode; }
    public final String getClientId() { return clientId; }
    public final String getBaseUrl() { return baseUrl; }

    public final void setApiKey(String value) { apiKey = value; }
    public final void setAuthToken(String value) { authToken = value; }
    public final void setRegionCode(String value) { regionCode = value; }
    public final void setClientId(String value) { clientId = value; }
    public final void setBaseUrl(String value) { baseUrl = value; }
    public final void setUserAgent(String ua) { userAgent = ua; }
}
