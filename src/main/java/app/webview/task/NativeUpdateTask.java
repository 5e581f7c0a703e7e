/*
 * Turns a view-hierarchy JSON into a string on a background thread and pushes it to the WebView
 * bridge sessions whose ids were captured at construction. doInBackground builds the string, or
 * returns null when a non-zero-mode JSON equals the holder's cachedJson. onPostExecute then runs
 * on the main thread and passes it to deliverResult, which walks the registry's sessions and calls
 * the bridge's setNativeViewHierarchy with the string and each session's payload. cachedJson is
 * shared with ClearTask through the same holder, and the superclass's deliverResult always runs
 * last to notify its listener.
 */
package app.webview.task;

import android.text.TextUtils;
import android.webkit.WebView;

import app.omid.OmidBridge;
import app.omid.SessionRegistry;

import callback.DeleteCharCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import json.JsonBounds;

import org.json.JSONObject;

import adsession.SessionEntry;

import webview.bridge.BridgeSession;

public final class NativeUpdateTask extends ResultTask {
    public final int mode;
    public final HashSet ids;
    public final JSONObject json;
    /**
     * Sessions are only updated when this value is at least the session's own timestamp, so a task
     * made before a session began never writes to it.
     */
    public final long timestamp;

    public NativeUpdateTask(DeleteCharCallback holder, HashSet ids, JSONObject json, long timestamp, int mode) {
        super(holder);
        this.mode = mode;
        // Copies the ids, so later changes to the caller's set do not change which sessions this
        // task updates.
        this.ids = new HashSet(ids);
        this.json = json;
        this.timestamp = timestamp;
    }

    // Mode 0 always publishes the hierarchy; other modes publish only when it differs from the cached one.
    @Override
    public final Object doInBackground(Object... params) {
        switch (this.mode) {
            case 0:
                return this.json.toString();
            default:
                JSONObject cached = (JSONObject) this.holder.cachedJson;
                if (JsonBounds.isEqualJson(this.json, cached)) {
                    // A null result makes deliverResult skip every session, but the listener in
                    // the superclass is still notified.
                    return null;
                }
                // The cache changes only when the JSON differs, so a second non-zero-mode task
                // with equal JSON delivers nothing.
                this.holder.cachedJson = this.json;
                return this.json.toString();
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (this.mode) {
            case 0:
                deliverResult((String) result);
                return;
            default:
                deliverResult((String) result);
                return;
        }
    }

    @Override
    public final void deliverResult(String result) {
        BridgeSession s;
        switch (this.mode) {
            case 0: {
                SessionRegistry registry = SessionRegistry.instance;
                if (registry != null) {
                    Collection<SessionEntry> entries0 = Collections.unmodifiableCollection(registry.sessions);
                    for (SessionEntry entry : entries0) {
                        // Mode 0 sends to each matching session at most once: state 3 marks it
                        // sent. Example: session timestamp 100, task timestamp 120, state 1 → sent
                        // and set to 3; a later mode-0 task skips it.
                        if (this.ids.contains(entry.id) && this.timestamp >= (s = entry.bridgeSession).timestamp && s.state != 3) {
                            s.state = 3;
                            WebView webView = s.getWebView();
                            OmidBridge.instance.callBridge(webView, "setNativeViewHierarchy", new Object[]{result, s.payload});
                        }
                    }
                }
                // Runs even when the registry is null, so the listener is notified in every case.
                super.deliverResult(result);
                return;
            }
            default: {
                if (!TextUtils.isEmpty(result)) {
                    SessionRegistry registry = SessionRegistry.instance;
                    if (registry != null) {
                        Collection<SessionEntry> entries = Collections.unmodifiableCollection(registry.sessions);
                        for (SessionEntry entry : entries) {
                            // Non-zero modes send regardless of the session's state, including
                            // state 3, and mark it 2.
                            if (this.ids.contains(entry.id) && this.timestamp >= (s = entry.bridgeSession).timestamp) {
                                s.state = 2;
                                WebView webView = s.getWebView();
                                OmidBridge.instance.callBridge(webView, "setNativeViewHierarchy", new Object[]{result, s.payload});
                            }
                        }
                    }
                }
                super.deliverResult(result);
                return;
            }
        }
    }
}
