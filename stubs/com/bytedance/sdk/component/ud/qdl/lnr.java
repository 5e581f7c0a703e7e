// Stand-in for an obfuscated internal of the Pangle (ByteDance) ad SDK's HTTP client
// (com.bytedance.sdk.component.ud.qdl.lnr): the callback of a request. No ad loads, so the SDK
// never calls it.
package com.bytedance.sdk.component.ud.qdl;

import java.io.IOException;

/** Hears how a request ({@link ud_2}) ended. */
public interface lnr {
    /** The server answered with {@code response} (null when there was no response). */
    void qdl(ud_2 call, rdp response);

    /** The request failed in transport with {@code error}. */
    void qdl(ud_2 call, IOException error);
}
