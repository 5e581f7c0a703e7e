// Stand-in for an AppLovin SDK internal (com.applovin.impl.sdk.c_2, obfuscated), which is not
// rebuilt here: the SDK's consent flow. No ad or consent flow runs in this build. Called members
// only.
package com.applovin.impl.sdk;

public final class c_2 {
    /** The outcome of a consent flow. */
    public static final class a_2 {
    }

    /** Told when a consent flow has finished, with its outcome (null when none was shown). */
    public interface b_2 {
        void a(a_2 result);
    }
}
