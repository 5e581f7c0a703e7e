package suppliers;

import java.util.List;
import java.util.function.Supplier;

import androidx.room.o_2;
import matchers.QueryWrapper;

/**
 * A supplier wrapped by one link of a matchers.Chain (kind 3, ListChain): it asks the supplier
 * inside it for the value and lets it through only when the link's string query accepts it,
 * else supplies null. The query (built by Chain.containing / Chain.exactly) holds the strings to
 * look for and whether the value need only contain one of them (containing) or equal one
 * (exactly). Example: containing("pdf") lets "report.pdf" through, exactly("pdf") doesn't.
 */
public final class WrappingSupplier implements Supplier {
    public final int kind;
    public final QueryWrapper wrapper;
    public final Supplier inner;

    public WrappingSupplier(int kind, QueryWrapper wrapper, Supplier inner) {
        this.kind = kind;
        this.wrapper = wrapper;
        this.inner = inner;
    }

    @Override
    public Object get() {
        Object value = inner.get();
        if (value == null) {
            return null;
        }
        o_2 query = wrapper.query;
        String text = value.toString();
        boolean containing = query.a;
        for (Object wanted : (List) query.b) {
            String s = String.valueOf(wanted);
            if (containing ? text.contains(s) : text.equals(s)) {
                return value;
            }
        }
        return null;
    }
}
