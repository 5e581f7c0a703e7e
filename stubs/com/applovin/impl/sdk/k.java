// Stand-in for an AppLovin SDK internal (com.applovin.impl.sdk.k, obfuscated), which is not rebuilt here: the SDK instance.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl.sdk;

public final class k {
}
