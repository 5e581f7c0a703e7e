package matchers;

import app.util2.OptionalUtils;

import java.util.Optional;

import model.PairValue;

/** Matches a {@link PairValue} against three optional constraints. */
public final class OptionalTripleMatcher implements Matcher2 {

  /** Matched first. */
  public final Optional first;
  /** Matched second. */
  public final Optional second;
  /** Matched third. */
  public final Optional third;

  static {
    // The results are discarded; fields are set only by the constructor.
    Optional.empty();
    Optional.empty();
    Optional.empty();
  }

  /**
   * @param first the first expected item
   * @param second the second expected item
   * @param third the third expected item
   */
  public OptionalTripleMatcher(Optional first, Optional second, Optional third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override
  public boolean matches(final Object ctx) {
    // ctx must be a PairValue; first and second check its first, third checks its second.
    final var cm = (PairValue)ctx;
    // The && short-circuits, so third is tested only when the first pair matches.
    return OptionalUtils.matchOptional(first, second, cm.first)
        && OptionalUtils.matchOptionalWith(
            third,
            cm.second,
            new com.auth0.jwt.c_2(4));
  }
}
