// Stand-in for a Mintegral SDK internal (com.mbridge.msdk.config.component.wei.WeiCpt): an ad
// template component. Mintegral never serves an ad in this build, so no component gets data.
package com.mbridge.msdk.config.component.wei;

import com.mbridge.msdk.config.component.wei.model.a_2;

/** A Mintegral ad template component; the deferred bind step the app posts for it. */
public final class WeiCpt {
    /** Binds ad data to the component; no ad data ever arrives, so nothing is bound. */
    public static void g(WeiCpt component, a_2 data) {
    }
}
