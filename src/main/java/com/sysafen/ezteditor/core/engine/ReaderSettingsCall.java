package com.sysafen.ezteditor.core.engine;

import functions.Action;
import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Settings;

public final class ReaderSettingsCall implements Action {

    public final Object target;
    public final Object settings;
    public final boolean clear;
    // 0 calls into a SlidesSession, anything else into an HTTP/2 reader
    public final int mode;

    /**
     * Mode 0: settings holds the slide indices and clear holds the substitute-OLE flag, matching
     * the casts in invoke().
     */
    public ReaderSettingsCall(SlidesSession session, int[] slideIndices, boolean substituteOle) {
        this.mode = 0;
        this.target = session;
        this.settings = slideIndices;
        this.clear = substituteOle;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: return SlidesSession.exportPdfWith((SlidesSession) target, (int[]) settings, clear);
            default:
                // OkHttp's settings frame task: ReaderRunnable.settings queues exactly this call.
                ((Http2Connection.ReaderRunnable) target).applyAndAckSettings(clear, (Settings) settings);
                return kotlin.Unit.INSTANCE;
        }
    }

    /**
     * Mode 1 reuses the same fields: settings holds the peer Settings and clear holds the
     * clear-previous flag.
     */
    public ReaderSettingsCall(Http2Connection.ReaderRunnable incomingSettings, boolean clearPrevious, Settings peerSettings) {
        this.mode = 1;
        this.target = incomingSettings;
        this.clear = clearPrevious;
        this.settings = peerSettings;
    }
}
