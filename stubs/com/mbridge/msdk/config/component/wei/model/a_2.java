// Stand-in for a Mintegral SDK internal (com.mbridge.msdk...wei.model, obfuscated a): the data
// of a Mintegral ad component. Mintegral never serves an ad in this build.
package com.mbridge.msdk.config.component.wei.model;

/** Data of a Mintegral ad component; type only. */
public final class a_2 {
}
