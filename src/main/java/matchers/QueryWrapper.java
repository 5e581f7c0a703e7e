/*
 * Holds one o_2 query, set once at construction.
 */
package matchers;

import androidx.room.o_2;

public final class QueryWrapper {

  public final o_2 query;

  public QueryWrapper(o_2 query) {
    this.query = query;
  }

}
