// Stand-in for an AppLovin SDK internal (com.applovin.impl.sdk.network.e_2, obfuscated), which is not rebuilt here: a postback request.
// No ad is ever loaded in this build, so the deferred steps app.common.DispatchTask runs for it
// find nothing to act on. Called members only.
package com.applovin.impl.sdk.network;

public final class e_2 {
}
