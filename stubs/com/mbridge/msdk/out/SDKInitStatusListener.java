// Stand-in for the Mintegral ad SDK (com.mbridge.msdk.out): no ads are served.
package com.mbridge.msdk.out;

/** Told how SDK initialization ended. */
public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String errorMessage);
}
