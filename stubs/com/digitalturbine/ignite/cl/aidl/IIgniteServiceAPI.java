// Stand-in for Digital Turbine Ignite's service interface (com.digitalturbine.ignite.cl.aidl), which no
// registry serves: the bound service is never reached here, so the interface has no calls.
package com.digitalturbine.ignite.cl.aidl;

import android.os.IInterface;

/** The Ignite install service, as bound through AIDL. */
public interface IIgniteServiceAPI extends IInterface {
}
