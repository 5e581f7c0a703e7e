package binding

/**
 * What the injector resolved for one entity type within a scope: the recipe an
 * app.util3.ViewUtils subclass builds its instance for that type from (createForClass).
 */
interface Binding
