/*
 * Handles a WebView renderer crash for one of three owner types, chosen by the integer kind fixed
 * at construction. When the dead view is still the owner's current WebView, the owner's bridge
 * reference is replaced with an empty weak reference. Then the view is destroyed and the crash is
 * reported as handled.
 */
package webview.bridge;

import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import app.util.ref.WeakObjectRef;
import webview.record.BridgeRecord;
import bridge.BridgeState;
import webview.state.JSFuture;

/**
 * Releases the native bridge of its owner once the WebView renderer process is gone,
 * so that no further events are generated for that session.
 */
public final class BridgeWebViewClient extends WebViewClient {
  /** Owner type: 0 = {@link BridgeHolder}, 1 = {@link JSFuture}, otherwise {@link BridgeRecord}. */
  public final int kind;
  /**
   * Cast to the type that kind selects only when the renderer dies, so a mismatched owner and kind
   * fails there with ClassCastException.
   */
  public final Object owner;

  public BridgeWebViewClient(Object owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
    switch (kind) {
      case 0: {
        Log.w("NativeBridge", "WebView renderer gone: " + detail.toString() + "for WebView: " + view);
        BridgeSession session = (BridgeHolder) this.owner;
        // Identity check, so a client left on an older WebView leaves the bridge of the owner's
        // newer view untouched.
        if (session.getWebView() == view) {
          Log.w("NativeBridge",
              "Deallocating the Native bridge as it is unusable. No further events will be generated for this session.");
          session.nativeBridgeRef = new WeakObjectRef(null);
        }
        // Destroyed in every branch, even when the bridge was kept, because this view's renderer
        // is gone.
        view.destroy();
        break;
      }
      case 1: {
        Log.w("NativeBridge", "WebView renderer gone: " + detail.toString() + "for WebView: " + view);
        BridgeState state = (JSFuture) this.owner;
        if (state.getWebView() == view) {
          Log.w("NativeBridge",
              "Deallocating the Native bridge as it is unusable. No further events will be generated for this session.");
          state.nativeBridgeRef = new WeakObjectRef(null);
        }
        view.destroy();
        break;
      }
      default: {
        Log.w("NativeBridge", "WebView renderer gone: " + detail.toString() + "for WebView: " + view);
        BridgeSession session = (BridgeRecord) this.owner;
        if (session.getWebView() == view) {
          Log.w("NativeBridge",
              "Deallocating the Native bridge as it is unusable. No further events will be generated for this session.");
          session.nativeBridgeRef = new WeakObjectRef(null);
        }
        view.destroy();
        break;
      }
    }
    // Returning true tells the system the crash was handled, so the app process is not killed.
    return true;
  }
}
