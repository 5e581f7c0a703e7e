// Stand-in for an AppLovin SDK internal (com.applovin.impl, obfuscated n2): the presenter of a
// full-screen ad. No ad is ever loaded in this build, so none is made.
package com.applovin.impl;

/** Presenter of a full-screen AppLovin ad; type only. */
public final class n2_2 {
}
