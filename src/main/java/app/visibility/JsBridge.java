/*
 * Builds a guarded JavaScript call to a function on window.omidBridge and runs it in a WebView on
 * the thread of the view's Handler. callBridge assembles the script text from the function name
 * and the arguments. evaluate then runs it, and falls back to a javascript: URL when
 * evaluateJavascript throws IllegalStateException.
 */
package app.visibility;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import common.ScriptRunnable;

public final class JsBridge {

    public static final JsBridge INSTANCE = new JsBridge();

    /**
     * Calls the given function on omidBridge in the WebView, if the bridge is present.
     */
    public final void callBridge(WebView view, String functionName, Object... arguments) {
        if (view == null) {
            return;
        }

        StringBuilder js = new StringBuilder(128);
        js.append("if(window.omidBridge!==undefined)")
                .append("{omidBridge.")
                .append(functionName)
                .append("(");

        // Example: the arguments a"b (a String), null and 3 yield
        // if(window.omidBridge!==undefined){omidBridge.f("a\"b",null,3)}. The string is escaped
        // and quoted, null becomes null, and any other object is written with its toString.
        if (arguments.length > 0) {
            for (Object argument : arguments) {
                String jsArg = null;
                if (argument == null) {
                    jsArg = "null";
                    js.append(jsArg);
                } else if (argument instanceof String) {
                    jsArg = argument.toString();
                    // Strings starting with '{' are passed as raw JSON,
                    // all other strings are quote-wrapped.
                    if (!jsArg.startsWith("{")) {
                        js.append('"')
                                .append(jsArg.replace("\\", "\\\\").replace("\"", "\\\""))
                                .append('"');
                    } else {
                        js.append(jsArg);
                    }
                } else {
                    js.append(argument);
                }
                js.append(",");
            }

            // Drops the trailing comma; with no arguments the call is just f().
            js.setLength(js.length() - 1);
        }
        js.append(")}");

        Handler handler = view.getHandler();
        // View.getHandler is null while the view is not attached to a window, so fall back to the
        // main thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Run directly on the handler's thread, otherwise post to it.
        if (Looper.myLooper() == handler.getLooper()) {
            evaluate(view, js.toString());
        } else {
            handler.post(new ScriptRunnable(this, view, js.toString(), 1));
        }
    }

    public static void evaluate(WebView webView, String js) {
        if (webView == null || TextUtils.isEmpty(js)) {
            return;
        }

        try {
            try {
                webView.evaluateJavascript(js, null);
            } catch (IllegalStateException e) {
                webView.loadUrl("javascript: " + js);
            }
        } catch (Exception e) {
            // Any other failure is swallowed, so callers get no error.
            e.getMessage();
        }
    }
}
