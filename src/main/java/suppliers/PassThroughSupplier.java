package suppliers;

import java.util.function.Supplier;

/**
 * What matchers.Chain.PASS_THROUGH makes of any supplier (kind 1): the supplier is discarded and
 * nothing is supplied, so a value read through this chain is always absent (null). It differs from
 * the empty chain, which hands the supplier back unchanged.
 */
public final class PassThroughSupplier implements Supplier {
    public final int kind;

    public PassThroughSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        return null;
    }
}
