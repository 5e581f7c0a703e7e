package matchers;

import androidx.room.o_2;

import java.util.Collections;
import java.util.function.Supplier;

/**
 * A chain of wrappers that can be applied around a value supplier.
 */
public interface Chain {

  /** The empty chain, which applies no wrappers to the supplier. */
  ListChain EMPTY = new ListChain(Collections.emptyList());

  /**
   * Unlike EMPTY, this chain discards the supplier passed to wrap instead of returning it.
   */
  PassThroughChain PASS_THROUGH = PassThroughChain.INSTANCE;

  /**
   * Wraps the given value supplier dependent on this chain.
   *
   * @param query the value supplier
   * @return the wrapped value supplier
   */
  Supplier wrap(Supplier query);

  /**
   * Builds a chain with a single wrapper for the given string, with the flag set.
   *
   * @param string the string to match
   * @return the built chain
   */
  static ListChain containing(final String string) {
    // Differs from exactly only in the true flag passed to o_2.
    return new ListChain(Collections.singletonList(new QueryWrapper(new o_2("", Collections.singletonList(string), true,
        Collections.emptyMap()))));
  }

  /**
   * Builds a chain with a single wrapper for the given string, with the flag cleared.
   *
   * @param string the string to match
   * @return the built chain
   */
  static ListChain exactly(final String string) {
    // Differs from containing only in the false flag passed to o_2.
    return new ListChain(Collections.singletonList(new QueryWrapper(new o_2("", Collections.singletonList(string),
        false, Collections.emptyMap()))));
  }
}
