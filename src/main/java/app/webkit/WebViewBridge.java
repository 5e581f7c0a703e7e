/*
 * Static entry points for WebView features reached through the support-library boundary interface.
 * Each method first checks the matching WebViewFeatures flag and throws its
 * UnsupportedOperationException when the feature is missing. The listener methods then get a
 * provider for the WebView through createWebViewAdapter and cast its delegate to
 * WebViewProviderBoundaryInterface. The variations-header call skips the WebView and asks the
 * factory's statics object instead.
 */
package app.webkit;

import android.net.Uri;
import android.webkit.WebView;

import java.util.Set;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

import app.boundary.DelegatingInvocationHandler;
import app.ui.host.MultiHostAdapter;
import app.viewer.adapter.ViewerActionHandler;
import app.webkit.support.WebViewFeatures;
import app.webkit.support.WebViewGlue;

public abstract class WebViewBridge {
  public static final int NONE = 0;

  static {
    Uri.parse("*");
    Uri.parse("");
  }

  /**
   * The origin-rule set is copied into a String array, and the listener is wrapped first in
   * MultiHostAdapter and then in DelegatingInvocationHandler before it is passed to
   * addWebMessageListener.
   */
  public static void addWebMessageListener(
      WebView webView,
      String jsObjectName,
      Set<String> allowedOriginRules,
      AdFailedCallback listener) {
    if (!WebViewFeatures.WEB_MESSAGE_LISTENER.isSupported()) {
      throw WebViewFeatures.getUnsupportedOperationException();
    }
    ((WebViewProviderBoundaryInterface)
            createWebViewAdapter(webView).delegate)
        .addWebMessageListener(
            jsObjectName,
            (String[]) allowedOriginRules.toArray(new String[0]),
            new DelegatingInvocationHandler(
                new MultiHostAdapter(listener)));
  }

  public static ViewerActionHandler createWebViewAdapter(WebView webView) {
    // Builds a new ViewerActionHandler on every call, around the provider that WebViewGlue.FACTORY
    // creates for this WebView.
    return new ViewerActionHandler(WebViewGlue.FACTORY.createWebView(webView));
  }

  public static String getVariationsHeader2() {
    if (!WebViewFeatures.GET_VARIATIONS_HEADER.isSupported()) {
      throw WebViewFeatures.getUnsupportedOperationException();
    }
    return WebViewGlue.FACTORY.getStatics().getVariationsHeader();
  }

  /**
   * Removes a listener by the jsObjectName used when adding it, after the same feature check that
   * addWebMessageListener makes.
   */
  public static void removeWebMessageListener2(WebView webView, String jsObjectName) {
    if (!WebViewFeatures.WEB_MESSAGE_LISTENER.isSupported()) {
      throw WebViewFeatures.getUnsupportedOperationException();
    }
    ((WebViewProviderBoundaryInterface)
            createWebViewAdapter(webView).delegate)
        .removeWebMessageListener(jsObjectName);
  }
}
