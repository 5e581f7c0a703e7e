// Stand-in for an obfuscated internal of the Pangle (ByteDance) ad SDK's HTTP client
// (com.bytedance.sdk.component.ud.qdl.bjy): a response body. No ad loads, so none is ever made.
package com.bytedance.sdk.component.ud.qdl;

import java.io.Closeable;
import java.io.InputStream;

/** The body of a {@link rdp} response. */
public interface bjy extends Closeable {
    /** Length of the body in bytes, -1 when unknown. */
    long qdl();

    /** The body's bytes as a stream. */
    InputStream lnr();
}
