/*
 * Tests a single character; PredicateStopReader uses it to decide where its text stops.
 */
package io.filter;

public interface CharPredicate {
    boolean test(char c);
}
