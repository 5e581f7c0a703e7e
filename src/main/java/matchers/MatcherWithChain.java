package matchers;

/**
 * A pair of a {@link Matcher2} and a {@link Chain}.
 */
public final class MatcherWithChain {

  /**
   * Both are stored as given; neither is checked for null.
   */
  public MatcherWithChain(Matcher2 query, Chain chain) {
    this.matcher = query;
    this.chain = chain;
  }

  public final Matcher2 matcher;
  public final Chain chain;
}
