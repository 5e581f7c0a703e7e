package binding

/** Finds how to provide an [EntityType] within a [Scope]. */
interface Resolver {
    /** The binding that provides [entityType] in [scope]. */
    fun resolve(entityType: EntityType, scope: Scope): Binding
}
