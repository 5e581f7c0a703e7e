// Stand-in for an obfuscated internal of the Pangle (ByteDance) ad SDK's HTTP client
// (com.bytedance.sdk.component.ud.qdl.ud_2): one request in flight. No ad loads, so no request
// is ever made; the type only lets the app's copy of the media downloader compile.
package com.bytedance.sdk.component.ud.qdl;

/** A request the SDK's HTTP client runs; its callback ({@link lnr}) hears the outcome. */
public interface ud_2 {
}
