/*
 * Casts the context to ValueHolder and passes its value field, with both stored Optionals, to
 * OptionalUtils.matchOptional. That result decides the match, and both Optionals are stored
 * exactly as passed in.
 */
package matchers;

import app.util2.OptionalUtils;

import java.util.Optional;

import holders.ValueHolder;

/** Matches a {@link ValueHolder} against two optional constraints. */
public final class OptionalValueMatcher implements Matcher2 {

  /** Matched first. */
  public final Optional first;
  /** Matched second. */
  public final Optional second;

  static {
    Optional.empty();
    Optional.empty();
  }

  public OptionalValueMatcher(Optional first, Optional second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean matches(final Object ctx) {
    final var vw = (ValueHolder)ctx;
    return OptionalUtils.matchOptional(first, second, vw.value);
  }
}
