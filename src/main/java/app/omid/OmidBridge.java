/*
 * Runs JavaScript calls on a page's omidBridge object, guarded so pages without it ignore the
 * call, and on the WebView's own thread.
 */
package app.omid;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import common.ScriptRunnable;

public final class OmidBridge {
    public static final OmidBridge instance = new OmidBridge();

    public static void evaluateScript(WebView webView, String script) {
        if (webView == null || TextUtils.isEmpty(script)) {
            return;
        }

        try {
            // If evaluateJavascript throws IllegalStateException, the same script runs as a
            // javascript: URL instead.
            webView.evaluateJavascript(script, null);
        } catch (IllegalStateException ex) {
            webView.loadUrl("javascript: " + script);
        }
    }

    public void callBridge(WebView webView, String method, Object... args) {
        if (webView == null) {
            return;
        }

        StringBuilder builder = new StringBuilder(128);
        builder.append("if(window.omidBridge!==undefined){omidBridge.");
        builder.append(method);
        builder.append("(");

        // Example: method setState with args foregrounded and s1 gives
        // if(window.omidBridge!==undefined){omidBridge.setState("foregrounded","s1")}; null
        // becomes null and other objects their toString.
        if (args.length > 0) {
            Object[] args1 = args;

            for (Object arg : args1) {
                String s;
                if (arg == null) {
                    s = "null";
                    builder.append(s);
                } else if (!(arg instanceof String)) {
                    builder.append(arg);
                } else {
                    s = arg.toString();
                    // Strings that look like JSON objects are passed unquoted
                    if (!s.startsWith("{")) {
                        builder.append('"');
                        builder.append(s);
                        builder.append('"');
                    } else {
                        builder.append(s);
                    }
                }
                builder.append(",");
            }
            // Drops the trailing comma after the last argument.
            builder.setLength(builder.length() - 1);
        }

        String script = builder.append(")}").toString();

        Handler handler = webView.getHandler();
        // Calls from another thread are posted to the WebView's handler; on its thread, or when
        // the view has no handler, the script runs at once.
        if (handler != null && Looper.myLooper() != handler.getLooper()) {
            handler.post(new ScriptRunnable(this, webView, script, 2));
        } else {
            OmidBridge.evaluateScript(webView, script);
        }
    }
}
