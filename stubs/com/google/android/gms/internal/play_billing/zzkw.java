// Stand-in for Play Billing's internal protocol message (com.google.android.gms.internal.play_billing.zzkw) (not served by a public repository): only the members the project calls.
package com.google.android.gms.internal.play_billing;

/** A billing log message; no billing client runs here, so it carries only its encoded bytes. */
public class zzkw {
    private final byte[] bytes;

    public zzkw(byte[] bytes) {
        this.bytes = bytes == null ? new byte[0] : bytes.clone();
    }

    /** The message in its wire encoding. */
    public byte[] zzQ() {
        return bytes.clone();
    }
}
