// Stand-in for an AppLovin SDK internal (com.applovin.impl), which is not rebuilt here: the
// SDK's record of one ad view interaction.
package com.applovin.impl;

/** One interaction with a shown ad's view. */
public class h5_2 {
}
