/*
 * Provides a chain whose wrap ignores its argument. It returns a fresh PassThroughSupplier built
 * with 1, and INSTANCE is shared.
 */
package matchers;

import java.util.function.Supplier;
import suppliers.PassThroughSupplier;

public final class PassThroughChain implements Chain {

  public PassThroughChain() {
    super();
  }

  public static final PassThroughChain INSTANCE = new PassThroughChain();

  @Override
  public Supplier wrap(final Supplier wrapper) {
    return new PassThroughSupplier(1);
  }
}
