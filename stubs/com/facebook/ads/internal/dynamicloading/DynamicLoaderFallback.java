// Stand-in for Meta Audience Network (com.facebook.ads): no ads are served.
package com.facebook.ads.internal.dynamicloading;

import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What ad objects do when the SDK cannot be loaded: their calls are answered by a proxy (see the
 * app's FallbackInvocationHandler) and a load is reported to the ad's listener as an error.
 */
public final class DynamicLoaderFallback {
    /** The listener registered for each ad API proxy. */
    public static final Map<Object, AdListener> sApiProxyToAdListenersMap = new WeakHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private DynamicLoaderFallback() {
    }

    /** Whether two methods have the same name and parameter types (they may be of proxies). */
    public static boolean equalsMethods(Method a, Method b) {
        return a != null && b != null && a.getName().equals(b.getName())
                && Arrays.equals(a.getParameterTypes(), b.getParameterTypes());
    }

    /**
     * Tells the listener of the ad behind the proxy that the ad failed (the SDK is not there), on
     * the main thread. False when no ad or no listener is known for it.
     */
    public static boolean reportError(Object proxy, Map<Object, Ad> proxyToAd) {
        final Ad ad = proxyToAd.get(proxy);
        final AdListener listener = ad == null ? null : sApiProxyToAdListenersMap.get(proxy);
        if (listener == null) return false;
        MAIN.post(() -> listener.onError(ad, AdError.INTERNAL_ERROR));
        return true;
    }
}
