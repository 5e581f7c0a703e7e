// Stand-in for an AppLovin SDK internal (com.applovin.impl.v0_2, obfuscated), which is not rebuilt here: an app-open ad.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl;

public final class v0_2 {
}
