/*
 * Declares a single-method callback that hands a URL string to implementers.
 */
package de.elralia.android.model.webview;

public interface IElraliaWebClient {

    void onRedirectUrl(String url);
}
