/*
 * Declares one test deciding whether a context object matches.
 */
package matchers;

public interface Matcher2 {

  boolean matches(Object ctx);
}
