// Stand-in for an AppLovin SDK internal (com.applovin.impl.sdk.ad.e_2, obfuscated), which is not
// rebuilt here: an ad's click tracker. No ad ever fills in this build, so none exists at run time.
package com.applovin.impl.sdk.ad;

public class e_2 {
}
