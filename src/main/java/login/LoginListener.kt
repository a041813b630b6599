package login

/** The login page, as the start screen's pager calls it when the page is shown. */
interface LoginListener {
    fun retryAfterDelay()
}
