// Stand-in for Firebase Crashlytics' deferred native-component proxy
// (CrashlyticsNativeComponentDeferredProxy): it holds the NDK crash component once the deferred
// dependency delivers it. Only the member app.ads2.MultiCallback calls is kept.
package app.ads2;

import java.util.concurrent.atomic.AtomicReference;

public final class NativeComponentProxy {
    /** The native component, set when it becomes available; null until then. */
    public final AtomicReference<NativeComponentProxy> availableComponent = new AtomicReference<>();
}
