package webview.bridge;

import android.webkit.WebView;

import app.util.ref.WeakObjectRef;

/**
 * The measurement script's side of one ad session: the WebView that runs the script (held
 * weakly), the session id sent with every call, and how far the view hierarchy was reported
 * ({@link #state}: 2 sent, 3 sent and final) as of {@link #timestamp}.
 *
 * <p>{@link #webViewRef} and {@link #nativeBridgeRef} start as the same reference; when the
 * WebView's renderer dies the bridge is dropped by replacing {@code nativeBridgeRef} with an
 * empty one, after which {@link #getWebView()} gives null and no further events go out.
 */
public class BridgeSession {

    public final String sessionId;
    /** Sent as the session argument of hierarchy updates; the session id. */
    public final Object payload;
    public int state;
    public long timestamp;
    public WeakObjectRef webViewRef;
    public WeakObjectRef nativeBridgeRef;

    public BridgeSession(String sessionId, int state) {
        this.sessionId = sessionId;
        this.payload = sessionId;
        this.state = state;
        this.webViewRef = new WeakObjectRef(null);
        this.nativeBridgeRef = this.webViewRef;
    }

    /** The script's WebView, or null once it is gone or the bridge was dropped. */
    public WebView getWebView() {
        return (WebView) nativeBridgeRef.get();
    }

    /** Ties the session to the WebView that runs its script. */
    public void setWebView(WebView webView) {
        this.webViewRef = new WeakObjectRef(webView);
        this.nativeBridgeRef = this.webViewRef;
    }
}
