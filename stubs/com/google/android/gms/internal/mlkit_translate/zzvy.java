// Stands in for an ML Kit translate internal (com.google.android.gms.internal.mlkit_translate.zzvy):
// the client of ML Kit's remotely tuned flags, whose in-app defaults come from an XML resource
// (the app's R.xml.rapid_response_client_defaults). No flags are ever fetched.
package com.google.android.gms.internal.mlkit_translate;

/** ML Kit's flag client: only the in-app defaults apply. */
public final class zzvy {
    /** The XML resource the defaults are read from, 0 until set. */
    public int defaultsResId;

    /** Takes its default flag values from the XML resource {@code xmlResId}. */
    public void zzi(int xmlResId) {
        this.defaultsResId = xmlResId;
    }
}
