package webview.record;

import android.webkit.WebView;

import webview.bridge.BridgeSession;

/** A native-ad session whose script WebView it owns; {@link #webView} keeps it alive. */
public class BridgeRecord extends BridgeSession {

    public final WebView webView;

    public BridgeRecord(String sessionId, WebView webView) {
        super(sessionId, 0);
        this.webView = webView;
        setWebView(webView);
    }
}
