/*
 * Matches a context, cast to KindedValue, when Ordinals.contains accepts its kind with this
 * matcher's value. Shared instances hold 1, 2 and 3.
 */
package matchers;

import enums.Ordinals;
import model.KindedValue;

public final class KindMatcher implements Matcher2 {

  public final int value;

  public static final KindMatcher FIRST = new KindMatcher(1);
  public static final KindMatcher SECOND = new KindMatcher(2);
  public static final KindMatcher THIRD = new KindMatcher(3);

  public KindMatcher(int i) {
    this.value = i;
  }

  @Override
  public boolean matches(final Object ctx) {
    // Any other context type throws ClassCastException.
    return Ordinals.contains(((KindedValue)ctx).kind, value);
  }
}
