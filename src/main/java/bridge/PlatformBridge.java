package bridge;

import platform.PlatformSink;

/** A registry component that passes on to the platform through the sink it was built with. */
public final class PlatformBridge {

    public final PlatformSink sink;

    public PlatformBridge(PlatformSink sink) {
        this.sink = sink;
    }
}
