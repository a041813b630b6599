package app.config

/**
 * Values shared across the app.
 */
object GlobalValues {
    /**
     * The carrier's own web hosts (a suffix match, subdomains included): links to them get the
     * app's tracking parameters.
     */
    val URL_TRACK_LIST = arrayOf("provider.example", "carrier.example")
}
