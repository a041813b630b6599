package de.elralia.android.model.webview;

public interface IElraliaWebClient {

    void afterCleanWebView(String url);
}
