package bridge;

import android.webkit.WebView;

import java.util.Date;

import app.util.ref.WeakObjectRef;
import app.visibility.JsBridge;

/**
 * The measurement script's side of one ad session: the WebView that runs the script (held
 * weakly), the session id, and how far the view hierarchy was reported ({@link #hierarchyState}:
 * 2 sent, 3 sent and final) as of {@link #lastUpdateTime}.
 *
 * <p>{@link #webViewRef} and {@link #nativeBridgeRef} start as the same reference; when the
 * WebView's renderer dies the bridge is dropped by replacing {@code nativeBridgeRef} with an
 * empty one, after which {@link #getWebView()} gives null.
 */
public class BridgeState {

    public final String sessionId;
    public int hierarchyState;
    public long lastUpdateTime;
    public WeakObjectRef webViewRef;
    public WeakObjectRef nativeBridgeRef;

    public BridgeState(String sessionId) {
        this.sessionId = sessionId;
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

    /** Tells the script when the app last came to the foreground (nothing for null). */
    public void setForegroundDate(Date date) {
        if (date != null) {
            JsBridge.INSTANCE.callBridge(getWebView(), "setLastActivity", date.getTime());
        }
    }
}
