// Stand-in for a Mintegral SDK internal (com.mbridge.msdk.config.component.base, obfuscated b): a
// component of its ad pipeline. Mintegral never serves an ad in this build.
package com.mbridge.msdk.config.component.base;

/** A component of the Mintegral ad pipeline; type only. */
public class b_2 {
}
