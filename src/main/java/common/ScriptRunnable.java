package common;

import android.webkit.WebView;

import app.omid.OmidBridge;

/**
 * Runs a measurement script in a WebView, posted to the WebView's own looper when the bridge is
 * called from another thread.
 */
public final class ScriptRunnable implements Runnable {
    /** The bridge that built the script. */
    public final Object owner;
    public final WebView webView;
    public final String script;
    /** Which bridge call made it; 2 is a bridge function call. */
    public final int kind;

    public ScriptRunnable(Object owner, WebView webView, String script, int kind) {
        this.owner = owner;
        this.webView = webView;
        this.script = script;
        this.kind = kind;
    }

    @Override
    public void run() {
        OmidBridge.evaluateScript(webView, script);
    }
}
