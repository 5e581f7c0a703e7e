// Stand-in for Firebase components' Component (the registered factory of one component), which
// is not rebuilt here.
package components;

/** A registered component: the factory that builds its instance from the container. */
public final class ComponentRegistration {
    public final ComponentFactory factory;

    public ComponentRegistration(ComponentFactory factory) {
        this.factory = factory;
    }
}
