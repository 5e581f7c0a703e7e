// Stand-in for an AppLovin SDK internal (com.applovin.impl.c5_2, obfuscated), which is not rebuilt here: an ad lookup.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl;

public final class c5_2 {
    /** The callback of a found ad. */
    public interface a_2 {
    }
}
