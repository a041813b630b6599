/*
 * Its single method carries no data, so the implementing screen decides how to refresh its
 * buttons.
 */
package webcallbacks

/**
 * A web view screen told by its web and chrome clients (ElraliaWebClient, ElraliaWebChromeClient)
 * when a page has loaded, so its back and forward buttons follow the page history.
 */
interface WebFragmentCallbacks {
    fun updateNavigationButtons()
}
