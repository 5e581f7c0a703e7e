// Stand-in for the Vungle (Liftoff) ads SDK's ad configuration (com.vungle.ads, obfuscated d):
// no ads are served; the adapter code only passes it around.
package com.vungle.ads;

/** The options an ad is loaded with; the app's adapter leaves them as they are. */
public final class d_2 {
}
