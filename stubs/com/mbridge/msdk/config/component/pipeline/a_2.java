// Stand-in for a Mintegral SDK internal (com.mbridge.msdk.config.component.pipeline, obfuscated a):
// the pipeline that runs ad components. Mintegral never serves an ad in this build.
package com.mbridge.msdk.config.component.pipeline;

import com.mbridge.msdk.config.component.base.b_2;

import java.util.Map;

/** The Mintegral ad component pipeline; the deferred steps the app posts for it. */
public class a_2 {
    /** Runs one component of an ad; no ad is ever built, so there is nothing to run. */
    public static void c(a_2 pipeline, b_2 component) {
    }

    /** Binds a component's data (first form); no ad is ever built, so there is nothing to bind. */
    public static void b(a_2 pipeline, b_2 component, Map params,
                         com.mbridge.msdk.config.dynamic.binddata.wrapper.a_2 binding, String name, String label) {
    }

    /** Binds a component's data (second form); no ad is ever built, so there is nothing to bind. */
    public static void a(a_2 pipeline, b_2 component, Map params,
                         com.mbridge.msdk.config.dynamic.binddata.wrapper.a_2 binding, String name, String label) {
    }
}
