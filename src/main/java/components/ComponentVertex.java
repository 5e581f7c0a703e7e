package components;

import java.util.HashSet;
import java.util.Set;

/**
 * A node of the component dependency graph used to find cycles: the components it needs
 * ({@link #dependencies}) and those that need it ({@link #dependents}).
 */
public final class ComponentVertex {

    public final ComponentDefinition definition;
    public final Set<ComponentVertex> dependencies = new HashSet<>();
    public final Set<ComponentVertex> dependents = new HashSet<>();

    public ComponentVertex(ComponentDefinition definition) {
        this.definition = definition;
    }
}
