/*
 * Sends a JSON hierarchy payload to tracked web sessions through the JS bridge. doInBackground
 * serializes it off the main thread, and onPostExecute hands the string to onResult. onResult then
 * calls setNativeViewHierarchy on each session whose id is in nativeIds and whose last update is
 * not newer than this task's timestamp. Mode 0 always serializes. Other modes send only when the
 * payload changed from the one stored in the session.
 */
package app.hierarchy;

import android.text.TextUtils;

import app.support2.MultiHolder;
import app.visibility.JsBridge;
import app.visibility.WebSessionRegistry;
import json.JsonBounds;
import session.TrackedSession;
import bridge.BridgeState;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;

public final class JsonTask extends ResultAsyncTask {
    public final JSONObject payload;
    public final HashSet nativeIds;
    public final long timestamp;
    public final int mode;

    public JsonTask(MultiHolder session, HashSet nativeIds, JSONObject payload, long timestamp, int mode) {
        super(session);

        this.mode = mode;
        // Copied so later changes to the caller's set do not change which sessions this task
        // targets.
        this.nativeIds = new HashSet(nativeIds);
        this.payload = payload;
        this.timestamp = timestamp;
    }

    @Override
    public void onResult(String result) {
        switch (mode) {
            case 0: {
                final WebSessionRegistry registry = WebSessionRegistry.INSTANCE;
                if (registry != null) {
                    for (final Object item : Collections.unmodifiableCollection(registry.webSessions)) {
                        final TrackedSession web = (TrackedSession) item;
                        if (nativeIds.contains(web.id)) {
                            final BridgeState state = web.bridgeState;
                            // Sessions updated after this task's timestamp are skipped, and state
                            // 3 marks a session that already got a mode 0 payload, so it is sent
                            // at most once until the state changes.
                            if (timestamp >= state.lastUpdateTime && state.hierarchyState != 3) {
                                state.hierarchyState = 3;
                                JsBridge.INSTANCE.callBridge(state.getWebView(), "setNativeViewHierarchy", result, state.sessionId);
                            }
                        }
                    }
                }
                break;
            }
            default:
                // An empty result means the payload matched the stored one, so nothing is sent.
                if (!TextUtils.isEmpty(result)) {
                    final WebSessionRegistry registry = WebSessionRegistry.INSTANCE;
                    if (registry != null) {
                        for (final Object item : Collections.unmodifiableCollection(registry.webSessions)) {
                            final TrackedSession web = (TrackedSession) item;
                            if (nativeIds.contains(web.id)) {
                                final BridgeState state = web.bridgeState;
                                if (timestamp >= state.lastUpdateTime) {
                                    // Other modes resend on every change and set state 2 even when
                                    // the session was at 3.
                                    state.hierarchyState = 2;
                                    JsBridge.INSTANCE.callBridge(state.getWebView(), "setNativeViewHierarchy", result, state.sessionId);
                                }
                            }
                        }
                    }
                }
                break;
        }
        // Must stay last: the base call clears the holder's pending task and calls its runNext.
        super.onResult(result);
    }

    @Override
    public Object doInBackground(Object[] objects) {
        switch (mode) {
            case 0:
                return payload.toString();
            default: {
                // Only publish when the payload differs from the last one sent
                final JSONObject last = (JSONObject) session.primary;
                final JSONObject current = payload;
                String json;
                if (JsonBounds.isEqualJson(current, last)) {
                    json = null;
                } else {
                    // The stored payload is replaced before serializing, so the next task in this
                    // mode compares against this one.
                    session.primary = current;
                    json = current.toString();
                }
                return json;
            }
        }
    }

    @Override
    public void onPostExecute(Object o) {
        switch (mode) {
            case 0:
                onResult((String) o);
                break;
            default:
                onResult((String) o);
        }
    }
}
