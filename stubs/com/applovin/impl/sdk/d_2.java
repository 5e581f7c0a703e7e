// Stand-in for an AppLovin SDK internal (com.applovin.impl.sdk.d_2, obfuscated), which is not
// rebuilt here: the SDK's consent manager. No consent flow runs in this build. Called members only.
package com.applovin.impl.sdk;

public final class d_2 {
    /** Takes the outcome of a finished consent flow; none is ever shown, so there is none to keep. */
    public static void b(d_2 manager, c_2.a_2 result) {
    }
}
