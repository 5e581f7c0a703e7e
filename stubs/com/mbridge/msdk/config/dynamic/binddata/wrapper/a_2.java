// Stand-in for a Mintegral SDK internal (com.mbridge.msdk.config.dynamic.binddata.wrapper,
// obfuscated a): the data binding of a dynamic ad template. Mintegral never serves an ad here.
package com.mbridge.msdk.config.dynamic.binddata.wrapper;

/** Data binding of a Mintegral ad template; type only. */
public final class a_2 {
}
