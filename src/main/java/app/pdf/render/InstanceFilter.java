/*
 * Kotlin predicate singleton that returns a boxed true only for UnmappableTextException instances;
 * a null argument gives false.
 */
package app.pdf.render;

import kotlin.jvm.functions.Function1;

public final class InstanceFilter implements Function1 {
   public static final InstanceFilter INSTANCE = new InstanceFilter();

   @Override
   public final Object invoke(Object value) {
      return value instanceof UnmappableTextException;
   }
}
