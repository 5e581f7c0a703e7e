// Stand-in for a Vungle (Liftoff) SDK internal (com.vungle.ads, obfuscated x): a base ad. No
// Vungle ad is ever loaded in this build (see stubs/README.md).
package com.vungle.ads;

/** A Vungle ad; type only. */
public class x_2 {
}
