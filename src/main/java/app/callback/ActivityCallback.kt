/*
 * Start-screen pages call this on their activity to refresh the start fragment.
 */
package app.callback

/** The start activity, as the start screen's pages call it: the benefits page's button opens the login page. */
interface ActivityCallback {
    fun refreshStartFragment()
}
