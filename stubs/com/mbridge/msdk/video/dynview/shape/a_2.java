// Stand-in for a Mintegral SDK internal (com.mbridge.msdk.video.dynview.shape, obfuscated a): the
// shape drawn behind a video ad's image. Mintegral never serves an ad in this build.
package com.mbridge.msdk.video.dynview.shape;

/** Shape of a Mintegral video ad image; type only. */
public final class a_2 {
}
