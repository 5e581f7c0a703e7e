/*
 * Runnable that destroys a WebView taken from a bridge owner at construction; every branch of run
 * destroys it the same way.
 */
package webview.bridge;

import android.webkit.WebView;
import webview.record.BridgeRecord;
import webview.state.JSFuture;

public final class WebViewDestroyer implements Runnable {
  /** Source type: 0 = {@link BridgeHolder}, 1 = {@link JSFuture}, 2 = {@link BridgeRecord}. */
  public final int kind;
  /**
   * Captured when constructed, so later changes to the owner's webView field do not change which
   * view is destroyed.
   */
  public final WebView webView;

  public WebViewDestroyer(BridgeHolder session) {
    this.kind = 0;
    this.webView = session.webView;
  }

  public WebViewDestroyer(JSFuture future) {
    this.kind = 1;
    this.webView = future.webView;
  }

  public WebViewDestroyer(BridgeRecord record) {
    this.kind = 2;
    this.webView = record.webView;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        webView.destroy();
        return;
      case 1:
        webView.destroy();
        return;
      default:
        webView.destroy();
        return;
    }
  }
};
