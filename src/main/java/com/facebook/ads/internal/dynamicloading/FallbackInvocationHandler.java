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

/**
 * Answers every interface call with a default value and records which proxy belongs to which ad,
 * target and listener.
 */
public final class FallbackInvocationHandler implements InvocationHandler {
  public final ArrayList g;
  public final Method h;
  public final ArrayList a;
  public final ArrayList c;
  public final Method i;
  public final HashMap b;
  public final HashMap e;
  public final ArrayList d;
  public final ArrayList f;

  public FallbackInvocationHandler(ArrayList clearMethods, HashMap proxyToAd, ArrayList voidMethods, ArrayList listenerMethods,
          HashMap proxyToTarget, ArrayList targetMethods, ArrayList adMethods, Method adLoadMethod,
          Method adShowMethod) {
      this.a = clearMethods;
      this.b = proxyToAd;
      this.c = voidMethods;
      this.d = listenerMethods;
      this.e = proxyToTarget;
      this.f = targetMethods;
      this.g = adMethods;
      this.h = adLoadMethod;
      this.i = adShowMethod;
  }

  @Override
  @Nullable
  public Object invoke(Object proxy, Method method, Object[] objects) {
      // Void methods return null after the clear and void checks; other primitives return their
      // zero value, for example 0 for int or false for boolean.
      if (method.getReturnType().isPrimitive()) {
          if (method.getReturnType().equals(Void.TYPE)) {
              for (Method sClearMethod : (ArrayList<Method>) a) {
                  // Stops at the first matching method for which reportError returns true.
                  if (DynamicLoaderFallback.equalsMethods(method, sClearMethod) && DynamicLoaderFallback.reportError(proxy, b)) {
                      break;
                  }
              }
              for (Method sVoidMethod : (ArrayList<Method>) c) {
                  if (DynamicLoaderFallback.equalsMethods(method, sVoidMethod) && DynamicLoaderFallback.reportError(proxy, b)) {
                      break;
                  }
              }
              return null;
          }

          // A new one-element primitive array is zero-filled, so its element is the type's
          // default.
          return Array.get(Array.newInstance(method.getReturnType(), 1), 0);
      }

      if (method.getReturnType().equals(String.class)) {
          // String results are empty rather than null.
          return "";
      }

      // A method returning the proxy's own interface returns the same proxy, so chained calls keep
      // one object; any other return type gets a new proxy served by this handler.
      Object result = !method.getReturnType().equals(proxy.getClass().getInterfaces()[0]) ? Proxy.newProxyInstance(DynamicLoaderFallback.class.getClassLoader(), new Class[]{method.getReturnType()}, this) : proxy;

      for (Method sListenerMethod : (ArrayList<Method>) d) {
          if (DynamicLoaderFallback.equalsMethods(method, sListenerMethod)) {
              // The listener in the first argument is filed under the target recorded for this
              // proxy.
              DynamicLoaderFallback.sApiProxyToAdListenersMap.put(e.get(proxy), (AdListener) objects[0]);
              break;
          }
      }

      for (Method sTargetMethod : (ArrayList<Method>) f) {
          if (DynamicLoaderFallback.equalsMethods(method, sTargetMethod)) {
              // Records that the returned object was produced by this proxy.
              e.put(result, proxy);
          }
      }

      for (Method sAdMethod : (ArrayList<Method>) g) {
          if (DynamicLoaderFallback.equalsMethods(method, sAdMethod)) {
              for (Object sObject : objects) {
                  if (sObject instanceof Ad) {
                      b.put(result, (Ad) sObject);
                  }
              }
          }
      }

      // For the load and show methods, the first argument is the Ad and the second is the key it
      // is stored under.
      if (DynamicLoaderFallback.equalsMethods(method, h)) {
          b.put(objects[1], (Ad) objects[0]);
      }

      if (DynamicLoaderFallback.equalsMethods(method, i)) {
          b.put(objects[1], (Ad) objects[0]);
      }

      return result;
  }

}
