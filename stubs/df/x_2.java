// Stand-in for Firebase components' restricted container (obfuscated as df.x_2), which is not
// rebuilt here.
package df;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** A container holding, for each component type, the set of instances registered for it. */
public class x_2 implements xe.c_2 {
    private final Map<Class<?>, Set<Object>> sets = new HashMap<>();

    /** Adds an instance to the set of its type. */
    public void add(Class<?> type, Object instance) {
        Set<Object> set = sets.get(type);
        if (set == null) {
            set = new HashSet<>();
            sets.put(type, set);
        }
        set.add(instance);
    }

    /** Every instance registered for the type; empty when none is. */
    public Set<Object> f(xe.s_2 key) {
        Set<Object> set = sets.get(key.type);
        return set == null ? Collections.emptySet() : Collections.unmodifiableSet(set);
    }
}
