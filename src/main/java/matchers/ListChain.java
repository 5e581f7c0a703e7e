package matchers;

import iterators.Reverser;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Supplier;
import suppliers.WrappingSupplier;

public final class ListChain implements Chain {

  /**
   * Every element must be a QueryWrapper, or wrap throws ClassCastException.
   */
  public final List items;

  public ListChain(List items) {
    this.items = items;
  }

  @Override
  public Supplier wrap(final Supplier query) {
    // With no items, the query is returned unwrapped.
    Supplier res = query;
    ListIterator it =
        items.listIterator(items.size());
    ListIterator op = (ListIterator) new Reverser(it, 1).source;
    // walks from the last wrapper to the first, so the first one ends up outermost
    while (op.hasPrevious()) {
      QueryWrapper item = (QueryWrapper)op.previous();
      res = new WrappingSupplier(3, item, res);
    }

    return res;
  }
}
