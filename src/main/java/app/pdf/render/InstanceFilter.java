package app.pdf.render;

import functions.UnaryFunction;

public final class InstanceFilter implements UnaryFunction {
   public static final InstanceFilter INSTANCE = new InstanceFilter();

   @Override
   public final Object invoke(Object value) {
      // Shared predicate. It is true only for UnmappableTextException, and null gives false.
      return value instanceof UnmappableTextException;
   }
}
