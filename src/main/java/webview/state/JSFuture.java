package webview.state;

import android.webkit.WebView;

import bridge.BridgeState;

/**
 * The script side of an ad session whose measurement script runs in a WebView the session made
 * itself; {@link #webView} holds it strongly so it lives as long as the session and can be
 * destroyed with it (see {@code WebViewDestroyer}).
 */
public class JSFuture extends BridgeState {

    public final WebView webView;

    public JSFuture(String sessionId, WebView webView) {
        super(sessionId);
        this.webView = webView;
        setWebView(webView);
    }
}
