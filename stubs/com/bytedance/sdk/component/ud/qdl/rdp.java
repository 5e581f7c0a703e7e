// Stand-in for an obfuscated internal of the Pangle (ByteDance) ad SDK's HTTP client
// (com.bytedance.sdk.component.ud.qdl.rdp): a server response, read by the app's copy of the
// media downloader. No ad loads, so none is ever made.
package com.bytedance.sdk.component.ud.qdl;

import java.io.Closeable;

/** A server response: status, message and body. */
public interface rdp extends Closeable {
    /** Whether the status is a success (2xx). */
    boolean mml();

    /** The HTTP status code. */
    int lnr();

    /** The HTTP status message. */
    String mzz();

    /** The response body, or null when there is none. */
    bjy mo();
}
