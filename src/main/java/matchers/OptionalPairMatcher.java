/*
 * Casts the context to Item and passes its item field, with both stored Optionals, to
 * OptionalUtils.matchOptional. That call's result is the match, and the Optionals are kept as
 * given.
 */
package matchers;

import app.util2.OptionalUtils;

import java.util.Optional;

import model.Item;

/** Matches an {@link Item} against two optional constraints. */
public final class OptionalPairMatcher implements Matcher2 {

  /** Matched first. */
  public final Optional first;
  /** Matched second. */
  public final Optional second;

  static {
    Optional.empty();
    Optional.empty();
  }

  public OptionalPairMatcher(Optional first, Optional second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean matches(final Object ctx) {
    final var kp = (Item)ctx;
    return OptionalUtils.matchOptional(first, second, kp.item);
  }
}
