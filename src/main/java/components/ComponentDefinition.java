package components;

import java.util.List;
import java.util.Set;

/**
 * One registered component: the types it provides, whether it is a single value (kind 0) or one
 * of a set of providers (any other kind), and what it depends on. The registry checks the
 * definitions for dependency cycles before building anything.
 */
public final class ComponentDefinition {

    public final Set<Class<?>> providedTypes;
    public final int kind;
    public final List<Dependency> dependencies;

    public ComponentDefinition(Set<Class<?>> providedTypes, int kind, List<Dependency> dependencies) {
        this.providedTypes = providedTypes;
        this.kind = kind;
        this.dependencies = dependencies;
    }

    @Override
    public String toString() {
        return "Component<" + providedTypes + ">{" + kind + ", deps=" + dependencies + "}";
    }

    /**
     * A dependency on {@link #target}. Injection 0 is direct (needed when the component is
     * built; only these can form cycles), other values are deferred. Cardinality 2 asks for the
     * set of all providers of the type, other values for its single value.
     */
    public static final class Dependency {

        public final Class<?> target;
        public final int cardinality;
        public final int injection;

        public Dependency(Class<?> target, int cardinality, int injection) {
            this.target = target;
            this.cardinality = cardinality;
            this.injection = injection;
        }

        @Override
        public String toString() {
            return target.getName() + "/" + cardinality + "/" + injection;
        }
    }
}
