/*
 * InvocationHandler that answers every call on a proxied interface with an inert value. Void
 * methods get null, other primitives their zero value and String an empty string. Any other return
 * type gets the proxy itself when it matches the proxy's first interface, or otherwise a new proxy
 * run by this same handler, which lets call chains continue. While answering, it records links in
 * the shared maps and registers listeners with DynamicLoaderFallback. Void calls that match the
 * clear or void method lists go to reportError.
 */
package com.facebook.ads.internal.dynamicloading;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;

public final class FallbackInvocationHandler implements InvocationHandler {
  public final ArrayList adMethods;
  public final Method adLoadMethod;
  public final ArrayList clearMethods;
  public final ArrayList voidMethods;
  public final Method adShowMethod;
  public final HashMap proxyToAd;
  public final HashMap proxyToTarget;
  public final ArrayList listenerMethods;
  public final ArrayList targetMethods;

  public FallbackInvocationHandler(ArrayList clearMethods, HashMap proxyToAd, ArrayList voidMethods, ArrayList listenerMethods,
          HashMap proxyToTarget, ArrayList targetMethods, ArrayList adMethods, Method adLoadMethod,
          Method adShowMethod) {
      this.clearMethods = clearMethods;
      this.proxyToAd = proxyToAd;
      this.voidMethods = voidMethods;
      this.listenerMethods = listenerMethods;
      this.proxyToTarget = proxyToTarget;
      this.targetMethods = targetMethods;
      this.adMethods = adMethods;
      this.adLoadMethod = adLoadMethod;
      this.adShowMethod = adShowMethod;
  }

  @Override
  @Nullable
  public Object invoke(Object proxy, Method method, Object[] objects) {
      if (method.getReturnType().isPrimitive()) {
          if (method.getReturnType().equals(Void.TYPE)) {
              // Each loop stops at the first method that matches and for which reportError returns
              // true, while a match that returns false keeps scanning.
              for (Method sClearMethod : (ArrayList<Method>) clearMethods) {
                  if (DynamicLoaderFallback.equalsMethods(method, sClearMethod) && DynamicLoaderFallback.reportError(proxy, proxyToAd)) {
                      break;
                  }
              }
              for (Method sVoidMethod : (ArrayList<Method>) voidMethods) {
                  if (DynamicLoaderFallback.equalsMethods(method, sVoidMethod) && DynamicLoaderFallback.reportError(proxy, proxyToAd)) {
                      break;
                  }
              }
              return null;
          }

          // A new one-element primitive array holds that type's default, so this yields a boxed 0,
          // false or '\0'.
          return Array.get(Array.newInstance(method.getReturnType(), 1), 0);
      }

      if (method.getReturnType().equals(String.class)) {
          return "";
      }

      Object result = !method.getReturnType().equals(proxy.getClass().getInterfaces()[0]) ? Proxy.newProxyInstance(DynamicLoaderFallback.class.getClassLoader(), new Class[]{method.getReturnType()}, this) : proxy;

      for (Method sListenerMethod : (ArrayList<Method>) listenerMethods) {
          if (DynamicLoaderFallback.equalsMethods(method, sListenerMethod)) {
              // The first argument is taken as the listener, keyed by the object recorded for this
              // proxy, or by null if none was recorded.
              DynamicLoaderFallback.sApiProxyToAdListenersMap.put(proxyToTarget.get(proxy), (AdListener) objects[0]);
              break;
          }
      }

      for (Method sTargetMethod : (ArrayList<Method>) targetMethods) {
          if (DynamicLoaderFallback.equalsMethods(method, sTargetMethod)) {
              // Links the returned object back to the proxy that produced it, which later listener
              // registrations look up.
              proxyToTarget.put(result, proxy);
          }
      }

      for (Method sAdMethod : (ArrayList<Method>) adMethods) {
          if (DynamicLoaderFallback.equalsMethods(method, sAdMethod)) {
              for (Object sObject : objects) {
                  if (sObject instanceof Ad) {
                      // Every Ad argument is stored under the result, so with several Ad arguments
                      // the last one wins.
                      proxyToAd.put(result, (Ad) sObject);
                  }
              }
          }
      }

      if (DynamicLoaderFallback.equalsMethods(method, adLoadMethod)) {
          // For both the load and show methods the first argument is the Ad and the second is the
          // key it is filed under.
          proxyToAd.put(objects[1], (Ad) objects[0]);
      }

      if (DynamicLoaderFallback.equalsMethods(method, adShowMethod)) {
          proxyToAd.put(objects[1], (Ad) objects[0]);
      }

      return result;
  }

}
