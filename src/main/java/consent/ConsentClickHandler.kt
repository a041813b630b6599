/*
 * A single-method callback; implementers decide what to do with the url.
 */
package consent

/**
 * Told by a ConsentButtonView when its button is tapped, with the button's url.
 */
interface ConsentClickHandler {
    fun onLinkClicked(url: String)
}
