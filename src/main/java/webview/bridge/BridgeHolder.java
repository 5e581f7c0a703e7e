package webview.bridge;

import android.webkit.WebView;

/** A session whose script runs in a WebView it created itself; {@link #webView} keeps it alive. */
public class BridgeHolder extends BridgeSession {

    public final WebView webView;

    public BridgeHolder(String sessionId, WebView webView) {
        super(sessionId, 0);
        this.webView = webView;
        setWebView(webView);
    }
}
